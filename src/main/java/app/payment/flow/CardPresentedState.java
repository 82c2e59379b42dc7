/*
 * Immutable flow state implementing CardPresented. It stores the transaction, reader info, a
 * CardType and a session. The interface getters return the first two, and transaction() from
 * PaymentViewModel.TransactionHolder returns the session.
 */
package app.payment.flow;

import app.payment.CardType;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class CardPresentedState implements PaymentFlowEvents.PaymentFlowState.CardPresented, PaymentViewModel.TransactionHolder {

    private final PaymentTransaction session;
    private final ReaderInfo flowStep;
    private final CardType cardType;
    private final PaymentSession terminalState;

    /**
     * Satisfies CardPresented; transaction() below is the separate TransactionHolder accessor and
     * returns a different object.
     */
    @Override
    public PaymentTransaction getSession() {
        return this.session;
    }

    @Override
    public ReaderInfo getFlowStep() {
        return this.flowStep;
    }

    @Override
    public PaymentSession transaction() {
        return this.terminalState;
    }

    @Override
    public String toString() {
        return "CardPresented";
    }

    /**
     * CardType sits between the reader info and the session; every argument has its own type, so a
     * misordered call fails to compile.
     */
    public CardPresentedState(
            PaymentTransaction session,
            ReaderInfo flowStep,
            CardType cardType,
            PaymentSession terminalState) {
        super();
        this.session = session;
        this.flowStep = flowStep;
        this.cardType = cardType;
        this.terminalState = terminalState;
    }
}
