/*
 * Final flow state holding a PaymentSession.SessionParcel as its result, read through
 * getCompletion. It does not implement PaymentViewModel.TransactionHolder, so it has no
 * transaction() method.
 */
package app.payment.flow;

import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class CompletedState implements PaymentFlowEvents.PaymentFlowState.Completed {

    private final PaymentTransaction session;
    private final ReaderInfo flowStep;
    private final PaymentSession.SessionParcel completion;

    @Override
    public PaymentSession.SessionParcel getCompletion() {
        return this.completion;
    }

    @Override
    public String toString() {
        return "Completed";
    }

    /**
     * Takes the transaction and reader info first and the completion parcel last; all are stored
     * as given.
     */
    public CompletedState(
            PaymentTransaction session,
            ReaderInfo flowStep,
            PaymentSession.SessionParcel completion) {
        super();
        this.session = session;
        this.flowStep = flowStep;
        this.completion = completion;
    }

}
