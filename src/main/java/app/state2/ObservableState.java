/*
 * Declares how observers register for a value, on a given Scheduler or a default one, and how they
 * unregister; unsubscribe forwards to removeObserver.
 */
package app.state2;

import threads.Scheduler;

public interface ObservableState<T> {

    void subscribe(ValueListener<T> observer, Scheduler context);

    void addObserver(ValueListener<T> observer);

    void removeObserver(ValueListener<T> observer);

    /** The payment session's name for removeObserver. */
    default void unsubscribe(ValueListener<T> observer) {
        removeObserver(observer);
    }
}
