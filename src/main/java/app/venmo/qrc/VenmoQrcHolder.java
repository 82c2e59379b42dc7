package app.venmo.qrc;

import activation2.ActivationService;

import app.qrc.transaction.TransactionManager;

/**
 * Keeps the started manager and service. Its presence in VenmoQrcRegistry marks the module as
 * installed.
 */
public final class VenmoQrcHolder {
  private final TransactionManager paymentsFactory;
  private final ActivationService qrcFactory;

  public VenmoQrcHolder(TransactionManager transactionManager, ActivationService activationService2) {
    this.paymentsFactory = transactionManager;
    this.qrcFactory = activationService2;
  }
}
