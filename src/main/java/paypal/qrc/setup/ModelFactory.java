/*
 * Builds a new activation tracker on each resolution of ActivationListener. It combines the UUID
 * given as resolution argument 0 with the provider, app info and event tracker captured when the
 * installer created this lambda.
 */
package paypal.qrc.setup;

import analytics.EventTracker;

import app.diagnostics.AppInfo;

import app.apm.events.ActivationListener;
import app.apm.events.ActivationTrackerKt;

import inject.Arguments;
import inject.Scope;

import java.util.UUID;

import payment.PaymentProvider;

import kotlin.jvm.internal.Lambda;

public final class ModelFactory extends Lambda<ActivationListener> implements kotlin.jvm.functions.Function2<Scope, Arguments, ActivationListener> {

    public final PaymentProvider.PayPal payPal;
    public final AppInfo appInfo;
    public final EventTracker eventTracker;

    public ModelFactory(PaymentProvider.PayPal payPal, AppInfo appInfo, EventTracker eventTracker) {
        // Arity 2 for the scope and arguments pair; scope is not read here.
        super(2);
        this.payPal = payPal;
        this.appInfo = appInfo;
        this.eventTracker = eventTracker;
    }

    @Override
    public final ActivationListener invoke(Scope scope, Arguments it) {
        // Position 0 of the arguments must hold a UUID.
        UUID uuid = it.get(0, UUID.class);

        return ActivationTrackerKt.createActivationTracker(
                        ActivationListener.Companion,
                        uuid,
                        this.payPal,
                        this.appInfo,
                        this.eventTracker);
    }
}
