/*
 * Maps a payment provider to the two names an ActivationTracker stamps on its events, and maps
 * activation errors to event names. createActivationTracker compares the provider with the PayPal,
 * Venmo and Alipay singletons twice, once per name. It then builds a QrcEventNames and a tracker
 * keyed by the session UUID's string form. ActivationTracker calls toEventName from
 * onActivationError.
 */
package app.apm.events;

import activation2.ActivationError;
import analytics.EventTracker;
import app.diagnostics.AppInfo;
import kotlin.NoWhenBranchMatchedException;
import java.util.UUID;
import payment.PaymentProvider;
import kotlin.jvm.internal.Intrinsics;

public final class ActivationTrackerKt {
    public static final String toEventName(ActivationError activationError) {
        return ActivationTrackerKt.viewStateEventName(activationError);
    }

    /**
     * Creates an activation tracker for the given payment method.
     */
    public static final ActivationListener createActivationTracker(ActivationListener.Companion companion, UUID activationSessionId, PaymentProvider paymentProvider, AppInfo sdkInfo, EventTracker eventSink) {
        PaymentProvider.PayPal payPal = PaymentProvider.PayPal.INSTANCE;
        String qrcName;
        if (Intrinsics.areEqual(paymentProvider, payPal)) {
            qrcName = "PaypalQRC";
        } else if (Intrinsics.areEqual(paymentProvider, PaymentProvider.Venmo.INSTANCE)) {
            qrcName = "VenmoQRC";
        } else if (Intrinsics.areEqual(paymentProvider, PaymentProvider.Alipay.INSTANCE)) {
            qrcName = "AlipayQRC";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        String activationName;
        if (Intrinsics.areEqual(paymentProvider, payPal)) {
            activationName = "PayPalQRCActivation";
        } else if (Intrinsics.areEqual(paymentProvider, PaymentProvider.Venmo.INSTANCE)) {
            activationName = "VenmoQRCActivation";
        } else if (Intrinsics.areEqual(paymentProvider, PaymentProvider.Alipay.INSTANCE)) {
            activationName = "AlipayQRCActivation";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        QrcEventNames names = new QrcEventNames(qrcName, activationName);
        // UUID.toString gives the canonical hyphenated form, which becomes the activationSessionId
        // field of every event this tracker sends.
        return new ActivationTracker(activationSessionId.toString(), names, sdkInfo, eventSink);
    }

    /**
     * Five ActivationError subclasses map to fixed names. Any other value, null included, throws
     * NoWhenBranchMatchedException, so a new subclass needs its own branch here.
     */
    private static final String viewStateEventName(ActivationError activationError) {
        String eventName;
        ActivationError it = activationError;
        if (it instanceof ActivationError.FeatureNotEnabledError) {
            eventName = "ViewedFeatureNotEnabled";
        } else if (it instanceof ActivationError.LocationFetchFailedError) {
            eventName = "ViewedNoLocationAvailable";
        } else if (it instanceof ActivationError.TechnicalError) {
            eventName = "ViewedSellerDataError";
        } else if (it instanceof ActivationError.NetworkError) {
            eventName = "ViewedNetworkError";
        } else if (it instanceof ActivationError.BackendError) {
            eventName = "ViewedBackendError";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return eventName;
    }
}
