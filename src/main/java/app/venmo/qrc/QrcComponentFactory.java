package app.venmo.qrc;

import settings.PaymentSettings;

import kotlin.jvm.internal.Lambda;

import inject.Arguments;
import inject.Scope;

/**
 * Always returns the Venmo screens' settings (PaymentSettings) built during install, whatever scope or parameters are passed.
 */
public final class QrcComponentFactory extends Lambda<PaymentSettings> implements kotlin.jvm.functions.Function2<Scope, Arguments, PaymentSettings> {
  public final PaymentSettings $qrcComponent;

  public QrcComponentFactory(PaymentSettings qrcComponent) {
    super(2);
    this.$qrcComponent = qrcComponent;
  }

  @Override
  public final PaymentSettings invoke(Scope single, Arguments it) {
    return this.$qrcComponent;
  }
}
