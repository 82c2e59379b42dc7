/*
 * Creates QR payment reporters and maps PaymentError subclasses to the reason strings that
 * QrPaymentReporter sends. The factory picks a lowercase tag per provider and takes the clock from
 * ClockFactory. It passes both, with the event sink, to a new QrPaymentReporter, whose
 * reportPaymentError calls toErrorName.
 */
package app.apm.events;

import analytics.EventTracker;
import app.qrc.transaction.PaymentError;
import kotlin.NoWhenBranchMatchedException;
import platform.Clock;
import platform.ClockFactory;
import payment.PaymentProvider;

public final class PaymentReporterKt {
    public static final String toErrorName(PaymentError error) {
        return PaymentReporterKt.errorName(error);
    }

    /**
     * Providers are matched by type here, not by singleton equality; null or an unknown subtype
     * throws NoWhenBranchMatchedException. The tag, for example venmoqrc, becomes the JSON data of
     * every batch the reporter sends. The companion argument is not read.
     */
    public static final PaymentReporter createQrPaymentReporter(PaymentReporter.Companion companion, PaymentProvider paymentProvider, EventTracker eventSink) {
        PaymentProvider it;
        String local_4;
        it = paymentProvider;
        if (it instanceof PaymentProvider.PayPal) {
            local_4 = "paypalqrc";
        } else if (it instanceof PaymentProvider.Venmo) {
            local_4 = "venmoqrc";
        } else if (it instanceof PaymentProvider.Alipay) {
            local_4 = "alipayqrc";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        Clock clock = ClockFactory.INSTANCE.getClock();
        return new QrPaymentReporter(local_4, eventSink, clock);
    }

    /**
     * Fourteen PaymentError subclasses each map to one reason, and anything else, null included,
     * throws. Some reasons differ from the class name: ActivationNotCompleted gives
     * onboardingNotCompleted, ProductWithoutDescription gives missingProductName and
     * TechnicalError gives paymentFailed.
     */
    private static final String errorName(PaymentError error) {
        String errorName;
        PaymentError it = error;
        if (it instanceof PaymentError.TechnicalError) {
            errorName = "paymentFailed";
        } else if (it instanceof PaymentError.BackendError) {
            errorName = "backendError";
        } else if (it instanceof PaymentError.NetworkError) {
            errorName = "networkError";
        } else if (it instanceof PaymentError.CancelledByBuyer) {
            errorName = "paymentCancelledByBuyer";
        } else if (it instanceof PaymentError.CancelledByMerchant) {
            errorName = "paymentCancelledByMerchant";
        } else if (it instanceof PaymentError.FeatureNotEnabled) {
            errorName = "featureNotEnabled";
        } else if (it instanceof PaymentError.ActivationNotCompleted) {
            errorName = "onboardingNotCompleted";
        } else if (it instanceof PaymentError.SellerDataError) {
            errorName = "sellerData";
        } else if (it instanceof PaymentError.NotAuthenticated) {
            errorName = "notAuthenticated";
        } else if (it instanceof PaymentError.LocationFetchFailed) {
            errorName = "locationFailed";
        } else if (it instanceof PaymentError.Timeout) {
            errorName = "timeout";
        } else if (it instanceof PaymentError.ProductWithoutDescription) {
            errorName = "missingProductName";
        } else if (it instanceof PaymentError.BelowMinimum) {
            errorName = "belowMinimum";
        } else if (it instanceof PaymentError.AboveMaximum) {
            errorName = "aboveMaximum";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return errorName;
    }
}
