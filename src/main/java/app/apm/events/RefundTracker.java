/*
 * Sends a refund analytics event for each listener callback, one event per call with no
 * de-duplication. sendEvent wraps the refund session id and SDK name in JSON. It then gives the
 * EventTracker an AnalyticsEvent labelled APM, carrying the names from RefundEventNames. The
 * callbacks are called either directly or through RefundTrackerKt.reportRefundState.
 */
package app.apm.events;

import analytics.AnalyticsEvent;
import analytics.EventTracker;
import app.diagnostics.AppInfo;
import org.json.JSONException;
import org.json.JSONObject;

public final class RefundTracker implements RefundListener {
    private final EventTracker eventSink;
    private final RefundEventNames names;
    private final String sessionId;
    private final AppInfo sdkInfo;

    /**
     * Same shape as the other trackers apart from the refundSessionId key. putOpt omits null
     * values, and a JSONException escapes unchecked to the caller of the callback.
     */
    private final void sendEvent(String eventName) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.putOpt("refundSessionId", sessionId);
            jSONObject.putOpt("sdkVersion", sdkInfo.getSdkName());
            eventSink.track(new AnalyticsEvent("APM", names.getQrcName(), names.getRefundName(), eventName, jSONObject));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onNetworkErrorViewed() {
        sendEvent("ViewedNetworkError");
    }

    @Override
    public void onRefundCancelled() {
        sendEvent("CancelledRefund");
    }

    @Override
    public void onBackendErrorViewed() {
        sendEvent("ViewedBackendError");
    }

    @Override
    public void onClientErrorViewed() {
        sendEvent("ViewedClientError");
    }

    @Override
    public void onRefundViewed() {
        sendEvent("ViewedRefund");
    }

    @Override
    public void onSellerDataErrorViewed() {
        sendEvent("ViewedSellerDataError");
    }

    @Override
    public void onRefundInfoViewed() {
        sendEvent("ViewedRefundInfo");
    }

    /**
     * Fields are stored as given, so a null sdkInfo or names fails only when sendEvent reads it.
     */
    public RefundTracker(String sessionId, RefundEventNames names, AppInfo sdkInfo, EventTracker eventSink) {
        this.sessionId = sessionId;
        this.names = names;
        this.sdkInfo = sdkInfo;
        this.eventSink = eventSink;
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
