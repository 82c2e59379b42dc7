/*
 * Reports session state changes: the session machine calls onTransition, which forwards to
 * onSelected, so an implementation only needs onSelected. FACTORY turns an EventTracker into a
 * CardEventReporter, either through invoke when used as a Kotlin function value or through create.
 */
package app.payment;

import analytics.EventTracker;

public interface FlowListener {

    ListenerFactory FACTORY = ListenerFactory.INSTANCE;

    void onSelected(PaymentSession.State old, PaymentSession.State next);

    /** The session machine's name for onSelected: told of each change of the session's state. */
    default void onTransition(PaymentSession.State old, PaymentSession.State next) {
        onSelected(old, next);
    }

    final class ListenerFactory implements kotlin.jvm.functions.Function1<EventTracker, FlowListener> {

        public static final ListenerFactory INSTANCE = new ListenerFactory();

        private ListenerFactory() {
        }

        @Override
        public FlowListener invoke(EventTracker eventTracker) {
            return new CardEventReporter(eventTracker);
        }

        public final FlowListener create(EventTracker eventTracker) {
            return invoke(eventTracker);
        }
    }
}
