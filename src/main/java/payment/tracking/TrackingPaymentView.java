package payment.tracking;

import analytics.AnalyticsEvent;
import analytics.EventTracker;

import org.json.JSONObject;

/**
 * The PaymentView that ViewFactory builds for the login presenter: each step of a sign-in the
 * presenter shows goes to analytics as one event.
 */
final class TrackingPaymentView implements PaymentView {
    private final EventTracker analytics;

    TrackingPaymentView(EventTracker analytics) {
        this.analytics = analytics;
    }

    private void send(String action) {
        this.analytics.track(new AnalyticsEvent("Login", "Login", "Login", action, new JSONObject()));
    }

    @Override
    public void showLoading() {
        send("Loading");
    }

    @Override
    public void showLoginStarted() {
        send("Error");
    }

    @Override
    public void showVerifySucceeded() {
        send("Success");
    }

    @Override
    public void showCancelled() {
        send("Cancelled");
    }
}
