/*
 * Builds a TransactionAdapter with mask 4, so the adapter makes its own state holder starting at
 * NotReady.
 */
package app.qrc.transaction;

import threads.Scheduler;

public final class TransactionAdapterKt {

    public static final Transaction create(Transaction.Companion companion, QrcTransactionManagerInternal transactionManager, Scheduler scheduler) {
        return new TransactionAdapter(transactionManager, scheduler, null, 4, null);
    }
}
