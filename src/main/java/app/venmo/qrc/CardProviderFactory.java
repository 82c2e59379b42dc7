package app.venmo.qrc;

import app.qrc.transaction.Transaction;
import app.qrc.transaction.TransactionManager;

import sb.p_2;

import app.di.ParametersHolder;
import app.di.Scope;

/**
 * Resolves Transaction by asking the transaction manager on every call; scope and parameters are
 * not read.
 */
public final class CardProviderFactory extends p_2<Transaction> implements rb.p_2<Scope, ParametersHolder, Transaction> {
  public final TransactionManager $transactionManager;

  public CardProviderFactory(TransactionManager transactionManager) {
    super(2);
    this.$transactionManager = transactionManager;
  }

  @Override
  public final Transaction n(Scope single, ParametersHolder it) {
    return this.$transactionManager.getTransaction();
  }
}
