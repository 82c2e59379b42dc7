/*
 * Builds a refund tracker each time the registry resolves RefundListener through this lambda. It
 * uses the UUID passed as argument 0 together with the provider, app info and event tracker
 * captured at installation.
 */
package paypal.qrc.setup;

import analytics.EventTracker;

import app.diagnostics.AppInfo;

import app.apm.events.RefundListener;
import app.apm.events.RefundTrackerKt;

import inject.Arguments;
import inject.Scope;

import java.util.UUID;

import payment.PaymentProvider;

import kotlin.jvm.internal.Lambda;

public final class ChallengeFactory extends Lambda<RefundListener> implements kotlin.jvm.functions.Function2<Scope, Arguments, RefundListener> {

    public final PaymentProvider.PayPal payPal;
    public final AppInfo appInfo;
    public final EventTracker eventTracker;

    public ChallengeFactory(PaymentProvider.PayPal payPal, AppInfo appInfo, EventTracker eventTracker) {
        super(2);
        this.payPal = payPal;
        this.appInfo = appInfo;
        this.eventTracker = eventTracker;
    }

    @Override
    public final RefundListener invoke(Scope scope, Arguments it) {
        // The UUID is taken from position 0 of the resolution arguments, so callers must pass it
        // first.
        UUID uuid = it.get(0, UUID.class);

        return RefundTrackerKt.createRefundTracker(RefundListener.Companion, uuid, this.payPal, this.appInfo, this.eventTracker);
    }
}
