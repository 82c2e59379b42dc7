/*
 * Flow state with the same layout as ConnectingToTransactionsManager: two longs and a
 * PaymentExtras behind final getters, and no session. It also implements
 * ConnectingToTransactionState, and the two differ in class and toString label.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentExtras;

public final class Scheduling implements PaymentFlowState.ConnectingToTransactionState {
    private final long startTime;
    private final PaymentExtras transactionsManager;
    private final long endTime;

    public Scheduling(long startTime, PaymentExtras transactionsManager, long endTime) {
        // No ordering between the two longs is enforced.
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
        return "Scheduling";
    }
}
