/*
 * Builds an InfoScreenTracker whose event names depend on the payment provider, compared by
 * equality with the PayPal, Venmo and Alipay singletons. The QRC name and the second name are
 * chosen in two separate passes. The session UUID's string form becomes the paymentSessionId.
 */
package app.apm.events;

import analytics.EventTracker;
import app.diagnostics.AppInfo;
import kotlin.NoWhenBranchMatchedException;
import java.util.UUID;
import payment.PaymentProvider;
import kotlin.jvm.internal.Intrinsics;

public final class InfoScreenTrackerKt {
    /**
     * Creates an APM info screen tracker for the given payment method.
     */
    public static final InfoScreenListener createInfoScreenTracker(InfoScreenListener.Companion companion, UUID paymentSessionId, PaymentProvider paymentProvider, AppInfo sdkInfo, EventTracker eventSink) {
        PaymentProvider.PayPal payPal = PaymentProvider.PayPal.INSTANCE;
        boolean isPayPal = Intrinsics.areEqual(paymentProvider, payPal);
        // This starts as the Alipay value because the second pass below assigns only for PayPal
        // and Venmo and merely checks Alipay. These names have no Activation suffix; for example,
        // PayPal gives PaypalQRC and PayPalQRC.
        String activationName = "AlipayQRC";
        String qrcName;
        if (isPayPal) {
            qrcName = "PaypalQRC";
        } else if (Intrinsics.areEqual(paymentProvider, PaymentProvider.Venmo.INSTANCE)) {
            qrcName = "VenmoQRC";
        } else if (Intrinsics.areEqual(paymentProvider, PaymentProvider.Alipay.INSTANCE)) {
            qrcName = "AlipayQRC";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        if (Intrinsics.areEqual(paymentProvider, payPal)) {
            activationName = "PayPalQRC";
        } else if (Intrinsics.areEqual(paymentProvider, PaymentProvider.Venmo.INSTANCE)) {
            activationName = "VenmoQRC";
        } else if (!Intrinsics.areEqual(paymentProvider, PaymentProvider.Alipay.INSTANCE)) {
            throw new NoWhenBranchMatchedException();
        }
        InfoScreenEventNames names = new InfoScreenEventNames(qrcName, activationName);
        return new InfoScreenTracker(paymentSessionId.toString(), names, sdkInfo, eventSink);
    }
}
