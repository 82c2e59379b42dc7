/*
 * Flow state that carries a PaymentTransaction and a PaymentSession, both fixed at construction;
 * only the session is readable, through transaction(), and toString gives a constant label.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;

public final class ConnectReader implements PaymentFlowState.ConnectReaderState, TransactionHolder {
    private final PaymentTransaction context;
    private final PaymentSession transaction;

    public ConnectReader(PaymentTransaction transaction, PaymentSession paymentContext) {
        // Field transaction receives the PaymentSession, not the PaymentTransaction.
        this.context = transaction;
        this.transaction = paymentContext;
    }

    public PaymentSession transaction() {
        return this.transaction;
    }

    public String toString() {
        return "ConnectReader";
    }
}
