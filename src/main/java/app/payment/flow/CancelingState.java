/*
 * Flow state for the Canceling step that holds only a PaymentSession, returned by transaction();
 * it carries no transaction or reader info.
 */
package app.payment.flow;

import app.payment.PaymentSession;

public final class CancelingState implements PaymentFlowEvents.PaymentFlowState.Canceling, PaymentViewModel.TransactionHolder {

    private final PaymentSession terminalState;

    @Override
    public PaymentSession transaction() {
        return this.terminalState;
    }

    @Override
    public String toString() {
        return "Canceling";
    }

    /**
     * A null session is stored as is and later returned by transaction().
     */
    public CancelingState(PaymentSession terminalState) {
        super();
        this.terminalState = terminalState;
    }
}
