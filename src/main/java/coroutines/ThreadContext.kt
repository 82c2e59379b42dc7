package coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * Returned when there are no elements, so restore can recognise it by identity and return early.
 */
private val zeroSymbol = ThreadContextMarker("ZERO")

// Folds to 0 without thread context elements, to the element itself when there is one,
// and to their count when there are several
private val countElements: (Any?, CoroutineContext.Element) -> Any? =
    { count, element ->
        if (element is ThreadContextElement<*>) {
            // A non-Int count means one element was already seen, so this one makes two.
            val elementCount = count as? Int ?: 1
            if (elementCount != 0) elementCount + 1 else element
        } else {
            count
        }
    }
private val findElement: (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? =
    { found, element ->
        found ?: (element as? ThreadContextElement<*>)
    }
private val setupState: (ThreadState, CoroutineContext.Element) -> ThreadState =
    { state, element ->
        if (element is ThreadContextElement<*>) {
            // Each element's previous value goes into state. restoreState hands values back in the
            // same fold order.
            state.add(element.updateThreadContext(state.context()))
        }
        state
    }
private val restoreState: (ThreadState, CoroutineContext.Element) -> ThreadState =
    { state, element ->
        if (element is ThreadContextElement<*>)
            (element as ThreadContextElement<Any?>).restoreThreadContext(
                state.context(),
                state.value()
            )
        state
    }

@PublishedApi
internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    // No thread context elements -- nothing to restore
    if (oldState === zeroSymbol) return
    // Several elements: restore each of them from the saved state
    if (oldState is ThreadState) {
        oldState.restore()
        context.fold(oldState, restoreState)
        return
    }
    // Single element: restore it directly
    val element = context.fold(null, findElement)
    (element as ThreadContextElement<Any?>).restoreThreadContext(context, oldState)
}

/**
 * Never null, because the fold starts at 0 and every step yields an Int or an element.
 */
internal fun countThreadContextElements(context: CoroutineContext): Any = context.fold(0, countElements)!!

@PublishedApi
internal fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    // A non-null oldState is a count from an earlier call, which skips folding the context again.
    val state = oldState ?: countThreadContextElements(context)
    return when {
        // No thread context elements -- nothing to update
        state === 0 -> zeroSymbol
        // Several elements: collect the previous state of each of them
        state is Int -> context.fold(ThreadState(context, state), setupState)
        // Single element: update it directly
        else -> (state as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}
