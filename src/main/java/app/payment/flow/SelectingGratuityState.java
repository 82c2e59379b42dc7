/*
 * Immutable flow state implementing SelectingGratuity, which also brings in the ApprovedAction
 * marker. It holds the transaction, reader info, session and the three tip values a
 * SelectGratuityEvent carries: the amount, the gratuity.Gratuity option and the enabled flag.
 * Getters return the tip values, and transaction() returns the session.
 */
package app.payment.flow;

import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;
import gratuity.Gratuity;

public final class SelectingGratuityState implements PaymentFlowEvents.PaymentFlowState.SelectingGratuity, PaymentViewModel.TransactionHolder {

    private final PaymentTransaction session;
    private final ReaderInfo flowStep;
    private final Gratuity tipOption;
    private final long tipAmount;
    private final boolean tipEnabled;
    private final PaymentSession terminalState;

    public long getTipAmount() {
        return tipAmount;
    }

    public boolean isTipEnabled() {
        return tipEnabled;
    }

    @Override
    public PaymentSession transaction() {
        return terminalState;
    }

    @Override
    public String toString() {
        return "SelectingGratuity";
    }

    public Gratuity getTipOption() {
        return tipOption;
    }

    /**
     * Takes the session third and the tip values last, in the order option, amount, flag; this
     * differs from SelectGratuityEvent's constructor, which starts with the amount.
     */
    public SelectingGratuityState(
            PaymentTransaction session,
            ReaderInfo flowStep,
            PaymentSession terminalState,
            Gratuity tipOption,
            long tipAmount,
            boolean tipEnabled) {
        super();
        this.session = session;
        this.flowStep = flowStep;
        this.terminalState = terminalState;
        this.tipOption = tipOption;
        this.tipAmount = tipAmount;
        this.tipEnabled = tipEnabled;
    }
}
