/*
 * Reporting contract for one payment: markStarted records the start, and QrPaymentReporter
 * measures each of the three outcome reports from it.
 */
package app.apm.events;

import app.qrc.transaction.PaymentError;

public interface PaymentReporter {
    public static final Companion Companion = PaymentReporter.Companion.$$INSTANCE;

    void markStarted();

    void reportCompleted();

    void reportPaymentError(PaymentError error);

    void reportWebsocketError(String message);

    public static final class Companion {
        public static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
