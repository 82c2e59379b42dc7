/*
 * Builds a TrackingPaymentView over the analytics tracker; the Empty argument is not read.
 */
package payment.tracking;

import analytics.EventTracker;

public final class ViewFactory {
    public static final PaymentView create(PaymentView.Empty empty, EventTracker analytics) {
        return new TrackingPaymentView(analytics);
    }
}
