/*
 * Single-method callback that receives the old scan state, the new one and the action that caused
 * the change; PaymentStateHandler implements it.
 */
package app.apm.events;

import app.qrc.transaction.ScanFlow.ScanAction;
import app.qrc.transaction.ScanFlow.ScanState;

public interface PaymentStateListener {
    public static final Companion Companion = PaymentStateListener.Companion.$$INSTANCE;

    void onPaymentStateChanged(ScanState previous, ScanState next, ScanAction action);

    public static final class Companion {
        public static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
