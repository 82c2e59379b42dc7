/*
 * Turns each payment-screen callback of PaymentView into an analytics event with category "APM",
 * tagged with the flow's two names and sent through the EventTracker. sendEvent is the only path
 * to the tracker, and most callbacks pass the session id, while the two amount-limit callbacks
 * send no session id. Callbacks that carry a PaymentError first map its subtype to an event name
 * through eventNameFor. The sentEvents set is the only mutable state, and it makes the
 * QR-code-failure and session-expired events fire at most once per tracker instance.
 */
package app.apm.events;

import analytics.AnalyticsEvent;
import analytics.EventTracker;
import app.diagnostics.AppInfo;
import app.qrc.transaction.PaymentError;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import kotlin.NoWhenBranchMatchedException;
import org.json.JSONException;
import org.json.JSONObject;

public final class SessionViewTracker implements PaymentView {
    private final String sessionId;
    private final PaymentEventNames flowInfo;
    private final AppInfo sdkInfo;
    private final EventTracker eventSink;
    /**
     * Names of once-only events already sent; only showSellerDataError and showSessionExpired read
     * or write it, and it grows by at most those two names.
     */
    private final Set<String> sentEvents;

    public SessionViewTracker(String sessionId, PaymentEventNames flowInfo, AppInfo sdkInfo, EventTracker eventSink) {
        this.sessionId = sessionId;
        this.flowInfo = flowInfo;
        this.sdkInfo = sdkInfo;
        this.eventSink = eventSink;
        this.sentEvents = new LinkedHashSet();
    }

    /**
     * JSONObject.putOpt skips a null value, so any argument passed as null is left out of the
     * properties instead of being sent as a JSON null. The value under "sdkVersion" comes from
     * sdkInfo.getSdkName().
     */
    private final void sendEvent(String eventName, String paymentSessionId, String webSocketErrorType, String type) {
        try {
            JSONObject props = new JSONObject();
            props.putOpt("webSocketErrorType", webSocketErrorType);
            props.putOpt("paymentSessionId", paymentSessionId);
            props.putOpt("sdkVersion", sdkInfo.getSdkName());
            props.putOpt("type", type);
            eventSink.track(new AnalyticsEvent("APM", flowInfo.getPrimaryName(), flowInfo.getSecondaryName(), eventName, props));
        } catch (JSONException exception) {
            // The checked JSONException leaves unchanged as if unchecked; writing "throw" before
            // the call lets the compiler treat the catch block as ending here.
            throw SessionViewTracker.<RuntimeException>sneakyThrow(exception);
        }
    }

    /**
     * Checks run top to bottom and the first match wins. Several errors share a name:
     * NotAuthenticated, AboveMaximum and BelowMinimum all give "ViewedClientError", and
     * TechnicalError, FeatureNotEnabled and SellerDataError all give "ViewedSellerDataError". Any
     * other subtype, or null (every instanceof is false), reaches the throw. For example, a
     * Timeout yields "ViewedWebsocketTimeout", the same name showTimeout sends.
     */
    private final String eventNameFor(PaymentError error) {
        if (error instanceof PaymentError.CancelledByBuyer) {
            return "ViewedCancelledByBuyer";
        }
        if (error instanceof PaymentError.CancelledByMerchant) {
            return "ViewedCancelledByMerchant";
        }
        if (error instanceof PaymentError.Timeout) {
            return "ViewedWebsocketTimeout";
        }
        if (error instanceof PaymentError.TechnicalError) {
            return "ViewedSellerDataError";
        }
        if (error instanceof PaymentError.NetworkError) {
            return "ViewedNetworkError";
        }
        if (error instanceof PaymentError.NotAuthenticated) {
            return "ViewedClientError";
        }
        if (error instanceof PaymentError.ActivationNotCompleted) {
            return "ViewedOnboardingNotCompleted";
        }
        if (error instanceof PaymentError.LocationFetchFailed) {
            return "ViewedNoLocationAvailable";
        }
        if (error instanceof PaymentError.ProductWithoutDescription) {
            return "ViewedMissingProductName";
        }
        if (error instanceof PaymentError.BackendError) {
            return "ViewedBackendError";
        }
        if ((error instanceof PaymentError.AboveMaximum) || (error instanceof PaymentError.BelowMinimum)) {
            return "ViewedClientError";
        }
        if ((error instanceof PaymentError.FeatureNotEnabled) || (error instanceof PaymentError.SellerDataError)) {
            return "ViewedSellerDataError";
        }
        throw new NoWhenBranchMatchedException();
    }

    @Override
    public void showBelowMinimum() {
        sendEvent("AmountBelowMinimum", null, null, null);
    }

    @Override
    public void showAboveMaximum() {
        sendEvent("AmountAboveMaximum", null, null, null);
    }

    @Override
    public void showPaymentMethodType(String methodType) {
        // A null method type is reported as "N/A". Locale.ROOT makes the upper-casing independent
        // of the device language, so "venmo" always becomes "VENMO".
        String rawType = methodType == null ? "N/A" : methodType;
        String payload = rawType.toUpperCase(Locale.ROOT);
        sendEvent("ViewedPaymentInfo", this.sessionId, null, payload);
    }

    @Override
    public void showNetworkError(PaymentError error) {
        // Goes through eventNameFor, so an unmapped error subtype makes this callback throw
        // instead of sending.
        sendEvent(eventNameFor(error), this.sessionId, null, null);
    }

    @Override
    public void showSellerDataError() {
        // Set.add returns false when the name is already present, so repeated calls on the same
        // tracker send the event only on the first call.
        if (this.sentEvents.add("ViewedQRCodeGenerationFailure")) {
            sendEvent("ViewedQRCodeGenerationFailure", this.sessionId, null, null);
        }
    }

    @Override
    public void showStatusError(PaymentError error) {
        // Uses the same mapping as showNetworkError, so equal errors produce equal event names
        // from either callback.
        sendEvent(eventNameFor(error), this.sessionId, null, null);
    }

    @Override
    public void showProcessing() {
        sendEvent("ViewedQRCodeScanned", this.sessionId, null, null);
    }

    @Override
    public void showAwaitingConfirmation() {
        sendEvent("ViewedPaymentConfirmed", this.sessionId, null, null);
    }

    @Override
    public void showCompleted() {
        sendEvent("ViewedPaymentAckStarted", this.sessionId, null, null);
    }

    @Override
    public void reportWebSocketError(String webSocketErrorType) {
        sendEvent("ViewedWebsocketError", this.sessionId, webSocketErrorType, null);
    }

    @Override
    public void showLocationFailed() {
        sendEvent("ViewedNoLocationAvailable", this.sessionId, null, null);
    }

    @Override
    public void showSessionExpired() {
        // Same once-only guard as showSellerDataError, keyed on its own event name.
        if (this.sentEvents.add("ViewedQRCode")) {
            sendEvent("ViewedQRCode", this.sessionId, null, null);
        }
    }

    @Override
    public void hidePaymentInProgress() {
        sendEvent("ViewedInitializingTransaction", this.sessionId, null, null);
    }

    @Override
    public void hideProgress() {
        sendEvent("ViewedInfoScreen", this.sessionId, null, null);
    }

    @Override
    public void showTimeout() {
        sendEvent("ViewedWebsocketTimeout", this.sessionId, null, null);
    }

    @Override
    public void showRetry() {
        sendEvent("ClosedInfoScreen", this.sessionId, null, null);
    }

    @Override
    public void showPaymentCancelledByBuyer() {
        sendEvent("ViewedCancelledByBuyer", this.sessionId, null, null);
    }

    @Override
    public void showPaymentCancelledByMerchant() {
        sendEvent("ViewedCancelledByMerchant", this.sessionId, null, null);
    }

    // Lets the checked JSONException propagate unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable object is thrown and the
        // declared return value is never produced.
        throw (T) thrown;
    }
}
