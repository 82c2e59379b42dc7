/*
 * Immutable flow state carrying two booleans plus the transaction, reader info and session. Only
 * the session and a constant toString label are exposed.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class WrongPinEntered implements PaymentFlowState.WrongPinEnteredState, TransactionHolder {
    private final boolean pinEntered;
    private final boolean pinBlocked;
    private final PaymentTransaction context;
    private final ReaderInfo status;
    private final PaymentSession transaction;

    /**
     * The two leading booleans share a type, so the compiler cannot catch a swapped pinEntered and
     * pinBlocked at call sites; pass them in that order.
     */
    public WrongPinEntered(boolean pinEntered,
                           boolean pinBlocked,
                           PaymentTransaction transaction,
                           ReaderInfo readerInfo,
                           PaymentSession paymentContext) {
        this.pinEntered = pinEntered;
        this.pinBlocked = pinBlocked;
        this.context = transaction;
        this.status = readerInfo;
        this.transaction = paymentContext;
    }

    public PaymentSession transaction() {
        return this.transaction;
    }

    public String toString() {
        return "WrongPinEntered";
    }
}
