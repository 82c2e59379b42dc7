/*
 * Registry factory for PaymentView. Each call builds a new view tracker from the UUID at argument
 * index 0, plus the provider, app info and event tracker captured at install. Callers must pass
 * that UUID first when they resolve the key.
 */
package app.venmo.qrc;

import java.util.UUID;

import analytics.EventTracker;

import app.apm.events.PaymentView;
import app.apm.events.ViewTrackerFactory;

import app.diagnostics.AppInfo;

import payment.PaymentProvider;

import kotlin.jvm.internal.Lambda;

import inject.Arguments;
import inject.Scope;

public final class VenmoSessionFactory extends Lambda<PaymentView> implements kotlin.jvm.functions.Function2<Scope, Arguments, PaymentView> {
  public final PaymentProvider $provider;
  public final AppInfo $appInfo;
  public final EventTracker $eventTracker;

  public VenmoSessionFactory(PaymentProvider paymentProvider, AppInfo appInfo, EventTracker eventTracker) {
    super(2);
    this.$provider = paymentProvider;
    this.$appInfo = appInfo;
    this.$eventTracker = eventTracker;
  }

  @Override
  public final PaymentView invoke(Scope factory, Arguments params) {
    return ViewTrackerFactory.createViewTracker(PaymentView.Companion, params.get(0, UUID.class), this.$provider, this.$appInfo, this.$eventTracker);
  }
}
