package app.mirivo;

import app.payment.TransactionsManager;
import threads.Scheduler;

/**
 * Follows the transactions of a manager and opens or closes the system UI through its callbacks.
 */
public interface UiEventSink {
    Factory FACTORY = new Factory();

    void observe(TransactionsManager manager);

    final class Factory {
        public UiEventSink create(FlowCallbacks callbacks, Scheduler scheduler) {
            return new SystemUiLocker(callbacks, scheduler);
        }
    }
}
