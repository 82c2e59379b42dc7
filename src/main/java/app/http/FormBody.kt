/*
 * Turns name/value pairs into an in-memory form body joined as key=value with & between pairs,
 * along with a form content type and its byte length. Pairs are collected through Builder.add, and
 * build turns them into a single byte stream.
 */
package app.http

import java.io.ByteArrayInputStream
import java.io.InputStream
import app.http.NameValuePair as FormParameter

class FormBody private constructor(
    private val stream: InputStream,
    private val contentType: ContentType,
    private val contentLength: Long,
) : Body {
    override fun getStream(): InputStream = stream
    override fun getContentType(): ContentType = contentType
    override fun getContentLength(): Long = contentLength

    class Builder {

        /**
         * Keyed by name, so adding a name twice keeps only the last value in the first position,
         * e.g. a=1, b=2, a=3 gives "a=3&b=2"; an empty builder gives length 0.
         */
        private val entries = mutableMapOf<String, Any>()

        internal fun build(): FormBody {
            val s = entries.entries.joinToString(separator = "&") { "${it.key}=${it.value}" }
            val bytes = s.toByteArray()
            return FormBody(
                stream = ByteArrayInputStream(bytes),
                contentType = ContentType.formUrlEncoded(),
                contentLength = bytes.size.toLong(),
            )
        }

        fun add(block: FormParameter.Builder.() -> Unit): Builder = apply {
            FormParameter.Builder()
                .apply(block)
                .build()
                .apply { entries[name] = value }
        }
    }
}
