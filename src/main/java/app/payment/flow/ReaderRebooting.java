/*
 * Immutable flow state with the same three fields as ReaderIsSwitchedOff and WaitingCardRemoval.
 * Status and session are exposed, and the PaymentTransaction is stored without a getter.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class ReaderRebooting implements PaymentFlowState.ReaderRebootingState, TransactionHolder {
    private final PaymentTransaction context;
    private final ReaderInfo status;
    private final PaymentSession transaction;

    public ReaderRebooting(PaymentTransaction transaction, ReaderInfo readerInfo, PaymentSession paymentContext) {
        // Arguments are stored as passed, so null values are kept and returned as null.
        this.context = transaction;
        this.status = readerInfo;
        this.transaction = paymentContext;
    }

    public ReaderInfo getStatus() {
        return this.status;
    }

    public PaymentSession transaction() {
        return this.transaction;
    }

    public String toString() {
        return "ReaderRebooting";
    }
}
