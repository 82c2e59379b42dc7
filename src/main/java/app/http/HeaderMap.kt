/*
 * Holds header names mapped to lists of values, where lookups by name ignore case while stored
 * keys keep the spelling they were added with.
 */
package app.http

import java.util.Locale

internal class HeaderMap : HashMap<String, MutableList<String>>() {

    // Header names are looked up case-insensitively
    override fun containsKey(key: String): Boolean =
        mapKeys { it.key.lowercase(Locale.ENGLISH) }.containsKey(key.lowercase(Locale.ENGLISH))

    /**
     * Each call builds a lowercased copy of the map, but the copy holds the same list objects, so
     * a list returned here can be changed in place.
     */
    override fun get(key: String): MutableList<String>? =
        mapKeys { it.key.lowercase(Locale.ENGLISH) }[key.lowercase(Locale.ENGLISH)]

    // Skips null keys, such as the status line entry of HttpURLConnection.headerFields
    override fun putAll(from: Map<out String, MutableList<String>>) {
        super.putAll(from.filterKeys { it != null })
    }

    fun addHeader(block: Header.Builder.() -> Unit) {
        Header.Builder()
            .apply(block)
            .build()
            .apply {
                // A later value for a name already present in any case is appended to that stored
                // list; the first value creates a new list under the name as given.
                if (this@HeaderMap.containsKey(name)) {
                    this@HeaderMap[name]?.add(value)
                } else {
                    this@HeaderMap[name] = mutableListOf(value)
                }
            }
    }
}
