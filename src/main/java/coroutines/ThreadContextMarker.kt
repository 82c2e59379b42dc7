package coroutines

/**
 * A marker value recognised by identity (e.g. "no thread context elements").
 */
internal class ThreadContextMarker(private val name: String) {
    override fun toString(): String = name
}
