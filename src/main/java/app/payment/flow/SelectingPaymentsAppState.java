/*
 * Immutable flow state that holds the transaction, reader info, a CardType, an int app index and
 * the session. getAppIndex and transaction() return the index and the session. It implements only
 * the base PaymentFlowState, not PaymentAppsList.
 */
package app.payment.flow;

import app.payment.CardType;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class SelectingPaymentsAppState implements PaymentFlowEvents.PaymentFlowState, PaymentViewModel.TransactionHolder {

    private final PaymentTransaction session;
    private final ReaderInfo flowStep;
    private final CardType cardType;
    private final int appIndex;
    private final PaymentSession terminalState;

    public int getAppIndex() {
        return appIndex;
    }

    @Override
    public PaymentSession transaction() {
        return terminalState;
    }

    @Override
    public String toString() {
        return "SelectingPaymentsApp";
    }

    /**
     * The index is stored without a range check, so negative or out-of-range values pass through
     * to getAppIndex unchanged.
     */
    public SelectingPaymentsAppState(
            PaymentTransaction session,
            ReaderInfo flowStep,
            CardType cardType,
            int appIndex,
            PaymentSession terminalState) {
        super();
        this.session = session;
        this.flowStep = flowStep;
        this.cardType = cardType;
        this.appIndex = appIndex;
        this.terminalState = terminalState;
    }
}
