/*
 * Immutable flow state implementing Approved; it keeps the PaymentTransaction, ReaderInfo and
 * PaymentSession given to it, and returns the session from transaction().
 */
package app.payment.flow;

import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class ApprovedState implements PaymentFlowEvents.PaymentFlowState.Approved, PaymentViewModel.TransactionHolder {

    private final PaymentTransaction session;
    private final ReaderInfo flowStep;
    private final PaymentSession terminalState;

    @Override
    public PaymentSession transaction() {
        return this.terminalState;
    }

    @Override
    public String toString() {
        return "Approved";
    }

    /**
     * Stores the three arguments as given, with no null check.
     */
    public ApprovedState(PaymentTransaction session, ReaderInfo flowStep, PaymentSession terminalState) {
        super();
        this.session = session;
        this.flowStep = flowStep;
        this.terminalState = terminalState;
    }
}
