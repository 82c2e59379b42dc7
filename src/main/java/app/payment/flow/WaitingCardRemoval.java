/*
 * Immutable flow state that stores the transaction, reader info and session. Only the session is
 * exposed, via transaction(), and toString returns a constant label.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class WaitingCardRemoval implements PaymentFlowState.WaitingCardRemovalState, TransactionHolder {
    private final PaymentTransaction context;
    private final ReaderInfo status;
    private final PaymentSession transaction;

    public WaitingCardRemoval(PaymentTransaction transaction, ReaderInfo readerInfo, PaymentSession paymentContext) {
        // The PaymentTransaction goes to context and the PaymentSession goes to transaction;
        // nothing is validated.
        this.context = transaction;
        this.status = readerInfo;
        this.transaction = paymentContext;
    }

    public PaymentSession transaction() {
        return this.transaction;
    }

    public String toString() {
        return "WaitingCardRemoval";
    }
}
