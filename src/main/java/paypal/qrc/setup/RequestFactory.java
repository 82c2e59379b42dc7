/*
 * Builds a view tracker for PaymentView resolutions, keyed by the UUID in argument 0 and carrying
 * the provider, app info and event tracker captured at installation. AuthorizationFactory builds
 * the same kind of tracker itself, keyed by the merchant record's id.
 */
package paypal.qrc.setup;

import analytics.EventTracker;

import app.diagnostics.AppInfo;

import app.apm.events.PaymentView;
import app.apm.events.ViewTrackerFactory;

import inject.Arguments;
import inject.Scope;

import java.util.UUID;

import payment.PaymentProvider;

import kotlin.jvm.internal.Lambda;

public final class RequestFactory extends Lambda<PaymentView> implements kotlin.jvm.functions.Function2<Scope, Arguments, PaymentView> {

    public final PaymentProvider.PayPal payPal;
    public final AppInfo appInfo;
    public final EventTracker eventTracker;

    public RequestFactory(PaymentProvider.PayPal payPal, AppInfo appInfo, EventTracker eventTracker) {
        super(2);
        this.payPal = payPal;
        this.appInfo = appInfo;
        this.eventTracker = eventTracker;
    }

    @Override
    public final PaymentView invoke(Scope scope, Arguments it) {
        // Argument 0 must be a UUID; a new tracker is made on each call.
        UUID uuid = it.get(0, UUID.class);

        return ViewTrackerFactory.createViewTracker(
                        PaymentView.Companion,
                        uuid,
                        this.payPal,
                        this.appInfo,
                        this.eventTracker);
    }
}
