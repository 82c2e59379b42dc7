package coroutines

import kotlin.coroutines.CoroutineContext

/**
 * Previous thread-local values of several thread context elements, kept in fold order:
 * add stores them while updating, restore rewinds and value hands them back one by one.
 */
internal class ThreadState(private val context: CoroutineContext, n: Int) {
    private val values = arrayOfNulls<Any?>(n)
    private var index = 0

    fun context(): CoroutineContext = context

    fun add(value: Any?) {
        values[index++] = value
    }

    fun value(): Any? = values[index++]

    fun restore() {
        index = 0
    }
}
