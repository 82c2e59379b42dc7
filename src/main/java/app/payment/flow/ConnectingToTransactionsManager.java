/*
 * Flow state holding two long values and a PaymentExtras, exposed through final getters. Unlike
 * the session-bearing states it does not implement TransactionHolder and keeps no PaymentSession.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentExtras;

public final class ConnectingToTransactionsManager implements PaymentFlowState.ConnectingToTransactionState {
    private final long startTime;
    private final PaymentExtras transactionsManager;
    private final long endTime;

    /**
     * Values are stored as given, and nothing checks that startTime is not after endTime.
     */
    public ConnectingToTransactionsManager(long startTime, PaymentExtras transactionsManager, long endTime) {
        this.startTime = startTime;
        this.transactionsManager = transactionsManager;
        this.endTime = endTime;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final PaymentExtras getTransactionsManager() {
        return this.transactionsManager;
    }

    public String toString() {
        return "ConnectingToTransactionsManager";
    }
}
