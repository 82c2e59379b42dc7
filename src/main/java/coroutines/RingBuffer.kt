/*
 * A first-in, first-out queue over a circular array: add writes at tail, poll reads at head, and
 * both indices wrap by masking with size minus one.
 */
package coroutines

/**
 * Growable circular queue backed by an array whose size is always a power of two.
 */
internal open class RingBuffer<T : Any> {
    private var elements = arrayOfNulls<Any?>(16)
    private var head = 0
    private var tail = 0

    fun isEmpty() = head == tail

    fun add(element: T) {
        elements[tail] = element
        tail = (tail + 1) and (elements.size - 1)
        // The array is full after this add, so it doubles now, which leaves head == tail meaning
        // only empty.
        if (tail == head) {
            grow()
        }
    }

    fun poll(): T? {
        val head = head
        if (head == tail) return null
        val elements = elements
        val el = elements[head] as T
        elements[head] = null
        this.head = (head + 1) and (elements.size - 1)
        return el
    }

    private fun grow() {
        val r = elements.size
        val newElements = arrayOfNulls<Any?>(r shl 1)
        // The oldest element moves to index 0; with size 16 and head 5, slots 5–15 go to 0–10 and
        // slots 0–4 to 11–15.
        elements.copyInto(newElements, 0, head, r)
        elements.copyInto(newElements, r - head, 0, head)
        elements = newElements
        head = 0
        tail = r
    }
}
