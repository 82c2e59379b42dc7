/*
 * Builds RefundTracker instances for a payment provider, and turns a RefundOutcome into the
 * matching error-view callback on any RefundListener. The factory resolves both names by equality
 * with the PayPal, Venmo and Alipay singletons in two passes. It keys the tracker by the session
 * UUID's string form.
 */
package app.apm.events;

import analytics.EventTracker;
import app.diagnostics.AppInfo;
import app.payment.choice.RefundOutcome;
import kotlin.NoWhenBranchMatchedException;
import java.util.UUID;
import payment.PaymentProvider;
import kotlin.jvm.internal.Intrinsics;

public final class RefundTrackerKt {
    /**
     * Creates a refund tracker for the given payment method.
     */
    public static final RefundListener createRefundTracker(RefundListener.Companion companion, UUID refundSessionId, PaymentProvider paymentProvider, AppInfo sdkInfo, EventTracker eventSink) {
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
        String refundName;
        if (Intrinsics.areEqual(paymentProvider, payPal)) {
            refundName = "PayPalQRCRefund";
        } else if (Intrinsics.areEqual(paymentProvider, PaymentProvider.Venmo.INSTANCE)) {
            refundName = "VenmoQRCRefund";
        } else if (Intrinsics.areEqual(paymentProvider, PaymentProvider.Alipay.INSTANCE)) {
            refundName = "AlipayQRCRefund";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        RefundEventNames names = new RefundEventNames(qrcName, refundName);
        return new RefundTracker(refundSessionId.toString(), names, sdkInfo, eventSink);
    }

    /**
     * Each outcome triggers exactly one callback, and several share one. Pending, Processing,
     * AwaitingInput, Invalid, Timeout and Unknown call onSellerDataErrorViewed; Failed and Backend
     * call onBackendErrorViewed; ClientError and ClientAbort call onClientErrorViewed. Any other
     * outcome, null included, throws NoWhenBranchMatchedException without calling the listener.
     */
    public static final void reportRefundState(RefundListener listener, RefundOutcome state) {
        RefundOutcome it = state;
        if ((it instanceof RefundOutcome.PendingOutcome) || (it instanceof RefundOutcome.ProcessingOutcome)) {
            listener.onSellerDataErrorViewed();
        } else if (it instanceof RefundOutcome.FailedOutcome) {
            listener.onBackendErrorViewed();
        } else if (it instanceof RefundOutcome.AwaitingInputOutcome) {
            listener.onSellerDataErrorViewed();
        } else if (it instanceof RefundOutcome.NetworkErrorOutcome) {
            listener.onNetworkErrorViewed();
        } else if ((it instanceof RefundOutcome.ClientErrorOutcome) || (it instanceof RefundOutcome.ClientAbortOutcome)) {
            listener.onClientErrorViewed();
        } else if ((it instanceof RefundOutcome.InvalidOutcome) || (it instanceof RefundOutcome.TimeoutOutcome) || (it instanceof RefundOutcome.UnknownOutcome)) {
            listener.onSellerDataErrorViewed();
        } else if (it instanceof RefundOutcome.BackendOutcome) {
            listener.onBackendErrorViewed();
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }
}
