/*
 * Immutable flow state that implements only the base PaymentFlowState, not one of its step
 * interfaces. It holds a transaction, reader info and a session, and transaction() returns the
 * session.
 */
package app.payment.flow;

import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class CancelingAccessibilityModeState implements PaymentFlowEvents.PaymentFlowState, PaymentViewModel.TransactionHolder {

    private final PaymentTransaction session;
    private final ReaderInfo flowStep;
    private final PaymentSession terminalState;

    @Override
    public PaymentSession transaction() {
        return this.terminalState;
    }

    @Override
    public String toString() {
        // A fixed label, the same for every instance.
        return "CancelingAccessibilityMode";
    }

    /**
     * The three arguments have distinct types, so a misordered call does not compile.
     */
    public CancelingAccessibilityModeState(
            PaymentTransaction session,
            ReaderInfo flowStep,
            PaymentSession terminalState) {
        super();
        this.session = session;
        this.flowStep = flowStep;
        this.terminalState = terminalState;
    }
}
