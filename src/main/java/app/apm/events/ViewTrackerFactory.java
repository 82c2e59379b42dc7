/*
 * Builds the PaymentView that reports payment-screen events for one session. The provider subtype
 * selects a pair of flow names, and the session UUID is turned into its string form. Both go into
 * a new SessionViewTracker with the SDK info and event sink. Providers other than PayPal, Venmo
 * and Alipay make it throw NoWhenBranchMatchedException.
 */
package app.apm.events;

import analytics.EventTracker;
import app.diagnostics.AppInfo;
import java.util.UUID;
import kotlin.NoWhenBranchMatchedException;
import payment.PaymentProvider;

public final class ViewTrackerFactory {
    public static final PaymentView createViewTracker(PaymentView.Companion companion, UUID sessionId, PaymentProvider paymentMethodType, AppInfo sdkInfo, EventTracker eventSink) {
        // The two name chains differ only in case for PayPal ("PaypalQRC" here, "PayPalQRC"
        // below), and they are passed to PaymentEventNames in this order.
        String flowName = paymentMethodType instanceof PaymentProvider.PayPal ? "PaypalQRC" : paymentMethodType instanceof PaymentProvider.Venmo ? "VenmoQRC" : paymentMethodType instanceof PaymentProvider.Alipay ? "AlipayQRC" : null;
        if (flowName == null) {
            throw new NoWhenBranchMatchedException();
        }
        String providerName = paymentMethodType instanceof PaymentProvider.PayPal ? "PayPalQRC" : paymentMethodType instanceof PaymentProvider.Venmo ? "VenmoQRC" : paymentMethodType instanceof PaymentProvider.Alipay ? "AlipayQRC" : null;
        if (providerName == null) {
            throw new NoWhenBranchMatchedException();
        }
        PaymentEventNames flowInfo = new PaymentEventNames(flowName, providerName);
        String uuid = sessionId.toString();
        return new SessionViewTracker(uuid, flowInfo, sdkInfo, eventSink);
    }
}
