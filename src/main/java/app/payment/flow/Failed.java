/*
 * Flow state that carries a single PaymentError, given to the constructor and returned unchanged
 * by getTerminalInfo; it holds no session.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentError;

public final class Failed implements PaymentFlowState.FailedState {
    private final PaymentError error;

    public Failed(PaymentError transactionResult) {
        this.error = transactionResult;
    }

    public PaymentError getTerminalInfo() {
        return this.error;
    }

    public String toString() {
        return "Failed";
    }
}
