/*
 * Keeps the transaction manager and activation service built during install. Storing a non-null
 * instance in VenmoQrcRegistry is what makes later install calls return early.
 */
package app.venmo.qrc;

import activation2.ActivationService;

import app.qrc.transaction.QrcTransactionManagerInternal;

public final class VenmoQrcHolder {
  private final QrcTransactionManagerInternal paymentsFactory;
  private final ActivationService qrcFactory;

  public VenmoQrcHolder(QrcTransactionManagerInternal transactionManager, ActivationService activationService2) {
    this.paymentsFactory = transactionManager;
    this.qrcFactory = activationService2;
  }
}
