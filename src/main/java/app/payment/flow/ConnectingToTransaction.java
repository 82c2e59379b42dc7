/*
 * Smallest session-bearing flow state: it wraps only a PaymentSession, returned by transaction(),
 * and prints as a fixed label.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentSession;

public final class ConnectingToTransaction implements PaymentFlowState.ConnectingToTransactionState, TransactionHolder {
    private final PaymentSession transaction;

    public ConnectingToTransaction(PaymentSession paymentContext) {
        // No validation is done, so a null session is stored and later returned as null.
        this.transaction = paymentContext;
    }

    public PaymentSession transaction() {
        return this.transaction;
    }

    public String toString() {
        return "ConnectingToTransaction";
    }
}
