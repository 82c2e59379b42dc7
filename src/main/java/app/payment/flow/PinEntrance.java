/*
 * Immutable flow state that carries a flag, a try count, the transaction, reader info and session.
 * The flag comes back through isActive and the count through getRetryCount, and neither has a
 * range or consistency check.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class PinEntrance implements PaymentFlowState.PinEntranceState, TransactionHolder {
    private final boolean pinBypassed;
    private final int pinTryCount;
    private final PaymentTransaction context;
    private final ReaderInfo status;
    private final PaymentSession transaction;

    public PinEntrance(boolean pinEntered,
                       int pinTryCount,
                       PaymentTransaction transaction,
                       ReaderInfo readerInfo,
                       PaymentSession paymentContext) {
        // The first constructor argument, pinEntered, lands in pinBypassed and is what isActive
        // returns; pinTryCount accepts any int, negative values included.
        this.pinBypassed = pinEntered;
        this.pinTryCount = pinTryCount;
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

    public int getRetryCount() {
        return this.pinTryCount;
    }

    public String toString() {
        return "PinEntrance";
    }

    public boolean isActive() {
        return this.pinBypassed;
    }
}
