/*
 * Turns activation-screen callbacks into analytics events. Each listener method picks a fixed
 * event name and calls sendEvent, which wraps the session id and SDK name in JSON and hands an
 * AnalyticsEvent to the injected EventTracker. Click, toggle and error callbacks send on every
 * call. The view, close and scroll-start callbacks go through the viewedEvents set, so each of
 * those names is sent at most once per tracker instance.
 */
package app.apm.events;

import activation2.ActivationError;
import analytics.AnalyticsEvent;
import analytics.EventTracker;
import app.diagnostics.AppInfo;
import java.util.LinkedHashSet;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivationTracker implements ActivationListener {
    private final EventTracker eventSink;
    private final QrcEventNames names;
    private final String sessionId;
    private final AppInfo sdkInfo;
    /**
     * Holds the names already sent by the once-only callbacks. Set.add returns false for a name
     * already present, which suppresses the repeat. The set starts empty and nothing here clears
     * it, so "once" spans the life of this object.
     */
    private final Set<String> viewedEvents;

    /**
     * Builds the payload with putOpt, which leaves a key out when its value is null, so a null
     * session id yields a payload without that field rather than a failure. A JSONException
     * reaches the caller of the listener method unchecked.
     */
    private final void sendEvent(String eventName) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.putOpt("activationSessionId", sessionId);
            jSONObject.putOpt("sdkVersion", sdkInfo.getSdkName());
            eventSink.track(new AnalyticsEvent("APM", names.getQrcName(), names.getActivationName(), eventName, jSONObject));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onReadMoreClicked() {
        sendEvent("ClickedActivationReadMore");
    }

    @Override
    public void onPaymentTermsClicked() {
        sendEvent("ClickedActivationPaymentTerms");
    }

    @Override
    public void onGeneralTermsClicked() {
        sendEvent("ClickedActivationGeneralTerms");
    }

    @Override
    public void onPrivacyPolicyClicked() {
        sendEvent("ClickedActivationPrivacyPolicy");
    }

    @Override
    public void onToggled(boolean isOn) {
        // Every toggle sends, so flipping on, off, on gives ToggledOn, ToggledOff, ToggledOn.
        sendEvent(isOn ? "ToggledOn" : "ToggledOff");
    }

    @Override
    public void onActivateClicked() {
        sendEvent("ClickedActivateButton");
    }

    @Override
    public void onActivationScreenViewed() {
        // The first call adds the name and sends; a second call finds it in the set and sends
        // nothing.
        if (viewedEvents.add("ViewedActivationScreen")) {
            sendEvent("ViewedActivationScreen");
        }
    }

    @Override
    public void onCarouselLastPageViewed() {
        if (viewedEvents.add("ViewedActivationCarouselLastPage")) {
            sendEvent("ViewedActivationCarouselLastPage");
        }
    }

    @Override
    public void onActivationScreenClosed() {
        if (viewedEvents.add("ClosedActivationScreen")) {
            sendEvent("ClosedActivationScreen");
        }
    }

    @Override
    public void onActivationCompletedViewed() {
        if (viewedEvents.add("ViewedActivationCompleted")) {
            sendEvent("ViewedActivationCompleted");
        }
    }

    @Override
    public void onActivationDetailsViewed() {
        if (viewedEvents.add("ViewedActivationDetails")) {
            sendEvent("ViewedActivationDetails");
        }
    }

    @Override
    public void onFeatureNotEnabledViewed() {
        if (viewedEvents.add("ViewedFeatureNotEnabled")) {
            sendEvent("ViewedFeatureNotEnabled");
        }
    }

    @Override
    public void onCarouselScrollingStarted() {
        if (viewedEvents.add("StartedActivationCarouselScrolling")) {
            sendEvent("StartedActivationCarouselScrolling");
        }
    }

    @Override
    public void onActivationError(ActivationError error) {
        // Errors bypass viewedEvents, so a FeatureNotEnabledError sends ViewedFeatureNotEnabled
        // even after onFeatureNotEnabledViewed already sent that name.
        sendEvent(ActivationTrackerKt.toEventName(error));
    }

    public ActivationTracker(String sessionId, QrcEventNames names, AppInfo sdkInfo, EventTracker eventSink) {
        this.sessionId = sessionId;
        this.names = names;
        this.sdkInfo = sdkInfo;
        this.eventSink = eventSink;
        this.viewedEvents = new LinkedHashSet<>();
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
