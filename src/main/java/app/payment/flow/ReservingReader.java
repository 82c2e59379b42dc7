/*
 * Flow state that also implements ApprovedAction, so one object can serve as both a state and an
 * action. It holds a reader id, the transaction and the session.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.ApprovedAction;
import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;

public final class ReservingReader implements PaymentFlowState, ApprovedAction, TransactionHolder {
    private final String readerId;
    private final PaymentTransaction context;
    private final PaymentSession transaction;

    public ReservingReader(String readerId, PaymentTransaction transaction, PaymentSession paymentContext) {
        this.readerId = readerId;
        this.context = transaction;
        this.transaction = paymentContext;
    }

    public String getReaderId() {
        return this.readerId;
    }

    public PaymentSession transaction() {
        return this.transaction;
    }

    public String toString() {
        // String concatenation prints a null id as ReservingReader[null]; an id of R1 prints as
        // ReservingReader[R1].
        return "ReservingReader[" + getReaderId() + "]";
    }
}
