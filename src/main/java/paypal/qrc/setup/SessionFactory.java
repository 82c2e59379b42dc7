/*
 * Builds a new info screen tracker on each resolution of InfoScreenListener. It uses the UUID in
 * argument 0 and the provider, app info and event tracker captured when the installer created this
 * lambda.
 */
package paypal.qrc.setup;

import analytics.EventTracker;

import app.diagnostics.AppInfo;

import app.apm.events.InfoScreenListener;
import app.apm.events.InfoScreenTrackerKt;

import inject.Arguments;
import inject.Scope;

import java.util.UUID;

import payment.PaymentProvider;

import kotlin.jvm.internal.Lambda;

public final class SessionFactory extends Lambda<InfoScreenListener> implements kotlin.jvm.functions.Function2<Scope, Arguments, InfoScreenListener> {

    public final PaymentProvider.PayPal payPal;
    public final AppInfo appInfo;
    public final EventTracker eventTracker;

    public SessionFactory(PaymentProvider.PayPal payPal, AppInfo appInfo, EventTracker eventTracker) {
        // Arity 2 for the scope and arguments pair; scope goes unused.
        super(2);
        this.payPal = payPal;
        this.appInfo = appInfo;
        this.eventTracker = eventTracker;
    }

    @Override
    public final InfoScreenListener invoke(Scope scope, Arguments it) {
        // The first resolution argument must be a UUID.
        UUID uuid = it.get(0, UUID.class);

        return InfoScreenTrackerKt.createInfoScreenTracker(
                        InfoScreenListener.Companion,
                        uuid,
                        this.payPal,
                        this.appInfo,
                        this.eventTracker);
    }
}
