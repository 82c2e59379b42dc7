package paypal.qrc.setup;

import inject.Arguments;
import inject.Scope;

import kotlin.jvm.internal.Lambda;

import app.qrc.transaction.Transaction;
import app.qrc.transaction.TransactionManager;

public final class ChannelProvider extends Lambda<Transaction> implements kotlin.jvm.functions.Function2<Scope, Arguments, Transaction> {

    public final TransactionManager transactionManager;

    public ChannelProvider(TransactionManager transactionManager) {
        super(2);
        this.transactionManager = transactionManager;
    }

    /**
     * Asks the transaction manager on every call instead of keeping a transaction from
     * construction.
     */
    @Override
    public final Transaction n(Scope scope, Arguments it) {
        return this.transactionManager.getTransaction();
    }
}
