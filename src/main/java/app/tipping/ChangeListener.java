/*
 * Defines the callback that receives two PaymentController states, and a shared factory that
 * builds a new TippingEventReporter around the given EventTracker on every call.
 */
package app.tipping;

import analytics.EventTracker;
import kotlin.jvm.functions.Function1;

public interface ChangeListener {
    public static final ListenerFactory FACTORY = ListenerFactory.INSTANCE;

    public static final class ListenerFactory implements Function1<EventTracker, ChangeListener> {
        public static final ListenerFactory INSTANCE = new ListenerFactory();

        private ListenerFactory() {
        }

        @Override
        public ChangeListener invoke(EventTracker eventTracker) {
            return new TippingEventReporter(eventTracker);
        }

        public final ChangeListener create(EventTracker eventTracker) {
            return invoke(eventTracker);
        }
    }

    /**
     * TippingEventReporter reads the first argument as the earlier state and the second as the
     * later one.
     */
    void onStateChanged(PaymentController.State state, PaymentController.State state2);
}
