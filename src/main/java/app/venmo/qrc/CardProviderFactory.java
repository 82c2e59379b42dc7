/*
 * Registry provider for the Transaction key. It ignores the scope and arguments and asks the
 * captured transaction manager for its transaction on every call, so each lookup gets whatever the
 * manager returns at that moment.
 */
package app.venmo.qrc;

import app.qrc.transaction.Transaction;
import app.qrc.transaction.QrcTransactionManagerInternal;

import kotlin.jvm.internal.Lambda;

import inject.Arguments;
import inject.Scope;

public final class CardProviderFactory extends Lambda<Transaction> implements kotlin.jvm.functions.Function2<Scope, Arguments, Transaction> {
  public final QrcTransactionManagerInternal $transactionManager;

  public CardProviderFactory(QrcTransactionManagerInternal transactionManager) {
    super(2);
    this.$transactionManager = transactionManager;
  }

  @Override
  public final Transaction invoke(Scope single, Arguments it) {
    return this.$transactionManager.getTransaction();
  }
}
