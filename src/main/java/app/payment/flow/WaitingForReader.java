/*
 * Immutable flow state bundling the transaction, reader info and session passed to its
 * constructor, each readable through its own getter and returned as the same reference.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class WaitingForReader implements PaymentFlowState.WaitingForReaderState, TransactionHolder {
    private final PaymentTransaction context;
    private final ReaderInfo status;
    private final PaymentSession transaction;

    public WaitingForReader(PaymentTransaction transaction, ReaderInfo readerInfo, PaymentSession paymentContext) {
        // There is no copying and no null check: getContext, getStatus and transaction() return
        // exactly what was passed, including null.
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
        return "WaitingForReader";
    }
}
