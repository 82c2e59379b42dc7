/*
 * Holds two lazily built shared services for payments: a logger and a scheduler. Each is built by
 * its factory object on first access.
 */
package app.payment;

import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;
import threads.Scheduler;

public final class PaymentServicesKt {

    private static final Lazy transactionsManager = LazyKt.lazy(TransactionsManagerFactory.INSTANCE);
    /**
     * Handed out as the Lazy itself, so callers decide when the scheduler is first created.
     */
    private static final Lazy<Scheduler> transactionsState = LazyKt.lazy(TransactionsStateFactory.INSTANCE);

    public static final Logger getTransactionsManager(
            Logger.Companion key) {
        return (Logger) transactionsManager.getValue();
    }

    public final static Lazy getTransactionsState() {
        return transactionsState;
    }
}
