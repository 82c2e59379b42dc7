/*
 * Sends one analytics event per info-screen click. Each callback names a fixed event, and
 * sendEvent attaches the payment session id and SDK name before handing an AnalyticsEvent to the
 * EventTracker. There is no de-duplication, so repeated clicks send repeated events.
 */
package app.apm.events;

import app.diagnostics.AppInfo;
import analytics.AnalyticsEvent;
import analytics.EventTracker;
import org.json.JSONException;
import org.json.JSONObject;

public final class InfoScreenTracker implements InfoScreenListener {
    private final EventTracker eventSink;
    private final InfoScreenEventNames names;
    private final String sessionId;
    private final AppInfo sdkInfo;

    /**
     * The session id goes under paymentSessionId rather than activationSessionId. putOpt drops
     * null values, and a JSONException escapes unchecked to the caller of the click callback.
     */
    private final void sendEvent(String eventName) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.putOpt("paymentSessionId", sessionId);
            jSONObject.putOpt("sdkVersion", sdkInfo.getSdkName());
            eventSink.track(new AnalyticsEvent("APM", names.getQrcName(), names.getActivationName(), eventName, jSONObject));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onReadMoreClicked() {
        sendEvent("ClickedInfoScreenReadMore");
    }

    @Override
    public void onPaymentTermsClicked() {
        sendEvent("ClickedInfoScreenPaymentTerms");
    }

    @Override
    public void onGeneralTermsClicked() {
        sendEvent("ClickedInfoScreenGeneralTerms");
    }

    @Override
    public void onPrivacyPolicyClicked() {
        sendEvent("ClickedInfoScreenPrivacyPolicy");
    }

    /**
     * References are stored as given, without null checks; a null sdkInfo or names fails only
     * later, inside sendEvent.
     */
    public InfoScreenTracker(String sessionId2, InfoScreenEventNames names, AppInfo sdkInfo, EventTracker eventSink) {
        InfoScreenEventNames infoScreenEventNames = names;
        AppInfo appInfo = sdkInfo;
        String str = sessionId2;
        this.sessionId = str;
        this.names = infoScreenEventNames;
        this.sdkInfo = appInfo;
        this.eventSink = eventSink;
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
