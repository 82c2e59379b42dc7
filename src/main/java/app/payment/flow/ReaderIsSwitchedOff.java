/*
 * Immutable flow state keeping the transaction, reader info and session from its constructor. The
 * ReaderInfo and the session are readable, while the PaymentTransaction is only held.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class ReaderIsSwitchedOff implements PaymentFlowState.ReaderIsSwitchedOffState, TransactionHolder {
    private final PaymentTransaction context;
    private final ReaderInfo status;
    private final PaymentSession transaction;

    public ReaderIsSwitchedOff(PaymentTransaction transaction, ReaderInfo readerInfo, PaymentSession paymentContext) {
        // Field context takes the PaymentTransaction and field transaction takes the
        // PaymentSession; no argument is checked for null.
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
        return "ReaderIsSwitchedOff";
    }
}
