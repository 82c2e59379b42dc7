/*
 * Registry provider for the ActivationPresenter key. It ignores the scope and arguments, and each
 * call asks the captured activation service for its presenter instead of returning one stored when
 * it was registered.
 */
package app.venmo.qrc;

import activation2.ActivationPresenter;
import activation2.ActivationService;

import kotlin.jvm.internal.Lambda;

import inject.Arguments;
import inject.Scope;

public final class PaymentProviderFactory extends Lambda<ActivationPresenter> implements kotlin.jvm.functions.Function2<Scope, Arguments, ActivationPresenter> {
  public final ActivationService $activationService2;

  public PaymentProviderFactory(ActivationService activationService) {
    super(2);
    this.$activationService2 = activationService;
  }

  @Override
  public final ActivationPresenter invoke(Scope single, Arguments it) {
    return this.$activationService2.getPresenter();
  }
}
