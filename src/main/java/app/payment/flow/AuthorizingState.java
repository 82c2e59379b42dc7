/*
 * Immutable flow state implementing Authorizing. Its getSession and getFlowStep return the
 * transaction and reader info given to the constructor, and transaction() returns the
 * PaymentSession required by PaymentViewModel.TransactionHolder.
 */
package app.payment.flow;

import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class AuthorizingState implements PaymentFlowEvents.PaymentFlowState.Authorizing, PaymentViewModel.TransactionHolder {

    private final PaymentTransaction session;
    private final ReaderInfo flowStep;
    private final PaymentSession terminalState;

    @Override
    public PaymentTransaction getSession() {
        return this.session;
    }

    @Override
    public ReaderInfo getFlowStep() {
        return this.flowStep;
    }

    /**
     * Not the same object as getSession: this returns the PaymentSession, while getSession returns
     * the PaymentTransaction.
     */
    @Override
    public PaymentSession transaction() {
        return this.terminalState;
    }

    @Override
    public String toString() {
        return "Authorizing";
    }

    /**
     * Argument order is transaction, reader info, session; each is stored as given.
     */
    public AuthorizingState(PaymentTransaction session, ReaderInfo flowStep, PaymentSession terminalState) {
        super();
        this.session = session;
        this.flowStep = flowStep;
        this.terminalState = terminalState;
    }
}
