/*
 * Immutable flow state with the same transaction, reader info and session fields and getters as
 * WaitingForReader. It differs only in the state interface it implements and its toString label.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class WakingUpReader implements PaymentFlowState.WakingUpReaderState, TransactionHolder {
    private final PaymentTransaction context;
    private final ReaderInfo status;
    private final PaymentSession transaction;

    public WakingUpReader(PaymentTransaction transaction, ReaderInfo readerInfo, PaymentSession paymentContext) {
        // Field context holds the PaymentTransaction and field transaction holds the
        // PaymentSession; arguments are stored without checks.
        this.context = transaction;
        this.status = readerInfo;
        this.transaction = paymentContext;
    }

    public PaymentTransaction getContext() {
        return this.context;
    }

    public ReaderInfo getStatus() {
        return this.status;
    }

    public PaymentSession transaction() {
        return this.transaction;
    }

    public String toString() {
        return "WakingUpReader";
    }
}
