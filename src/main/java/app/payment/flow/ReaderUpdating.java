/*
 * Immutable flow state that adds an int progress value to the transaction, reader info and
 * session. getCount returns that int and toString embeds it, so the printed label changes with
 * each value.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class ReaderUpdating implements PaymentFlowState.ReaderUpdatingState, TransactionHolder {
    private final PaymentTransaction context;
    private final ReaderInfo status;
    private final int updateProgress;
    private final PaymentSession transaction;

    public ReaderUpdating(PaymentTransaction transaction, ReaderInfo readerInfo, int firmwareState, PaymentSession paymentContext) {
        this.context = transaction;
        this.status = readerInfo;
        // The value is stored unchecked: 42 prints as ReaderUpdating[42], and a negative value
        // prints with its sign.
        this.updateProgress = firmwareState;
        this.transaction = paymentContext;
    }

    public ReaderInfo getStatus() {
        return this.status;
    }

    public int getCount() {
        return this.updateProgress;
    }

    public PaymentSession transaction() {
        return this.transaction;
    }

    public String toString() {
        return "ReaderUpdating[" + getCount() + "]";
    }
}
