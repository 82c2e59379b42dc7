/*
 * Answers a Transaction resolution by asking the transaction manager created at installation for
 * its transaction at the moment invoke runs; scope and arguments are ignored.
 */
package paypal.qrc.setup;

import inject.Arguments;
import inject.Scope;

import kotlin.jvm.internal.Lambda;

import app.qrc.transaction.Transaction;
import app.qrc.transaction.QrcTransactionManagerInternal;

public final class ChannelProvider extends Lambda<Transaction> implements kotlin.jvm.functions.Function2<Scope, Arguments, Transaction> {

    public final QrcTransactionManagerInternal transactionManager;

    public ChannelProvider(QrcTransactionManagerInternal transactionManager) {
        // Arity 2 matches the scope and arguments pair that every registry provider receives.
        super(2);
        this.transactionManager = transactionManager;
    }

    @Override
    public final Transaction invoke(Scope scope, Arguments it) {
        return this.transactionManager.getTransaction();
    }
}
