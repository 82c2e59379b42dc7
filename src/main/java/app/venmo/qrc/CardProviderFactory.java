package app.venmo.qrc;

import app.qrc.transaction.Transaction;
import app.qrc.transaction.TransactionManager;

import kotlin.jvm.internal.Lambda;

import inject.Arguments;
import inject.Scope;

/**
 * Resolves Transaction by asking the transaction manager on every call; scope and parameters are
 * not read.
 */
public final class CardProviderFactory extends Lambda<Transaction> implements kotlin.jvm.functions.Function2<Scope, Arguments, Transaction> {
  public final TransactionManager $transactionManager;

  public CardProviderFactory(TransactionManager transactionManager) {
    super(2);
    this.$transactionManager = transactionManager;
  }

  @Override
  public final Transaction n(Scope single, Arguments it) {
    return this.$transactionManager.getTransaction();
  }
}
