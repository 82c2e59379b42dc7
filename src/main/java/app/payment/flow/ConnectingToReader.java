/*
 * Immutable flow state that bundles the PaymentTransaction, ReaderInfo and PaymentSession given to
 * its constructor, and returns each one unchanged from its getters.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class ConnectingToReader implements PaymentFlowState.ConnectingToReaderState, TransactionHolder {
    private final PaymentTransaction context;
    private final ReaderInfo status;
    private final PaymentSession transaction;

    public ConnectingToReader(PaymentTransaction transaction, ReaderInfo readerInfo, PaymentSession paymentContext) {
        // References are stored as passed, with no null checks, so a getter returns null whenever
        // the caller passed null.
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
        return "ConnectingToReader";
    }
}
