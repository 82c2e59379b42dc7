package analytics;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.model.SessionInfo;
import app.auth.model.UserConfig;
import app.diagnostics.AppInfo;
import app.state2.ObservableState;

/**
 * The SDK's own diagnostics adapter: turns an EventBatch (a JSON or text payload with its times
 * and target) into its JSON record, with the SDK and app names and the user's organization.
 */
final class SdkAnalyticsImpl extends UserAwareAdapter implements SdkAnalytics {
    static final String NAME = "SdkAnalytics";
    private final AppInfo appInfo;

    SdkAnalyticsImpl(ObservableState<UserConfig> userConfig, AppInfo appInfo) {
        super(userConfig);
        this.appInfo = appInfo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public JSONObject convert(EventTracker.TrackedEvent event) {
        if (!(event instanceof EventBatch)) {
            return null;
        }
        EventBatch batch = (EventBatch) event;
        SessionInfo user = user();
        try {
            JSONObject record = new JSONObject()
                    .put("createdAt", batch.getCreatedAt())
                    .put("sentAt", batch.getSentAt())
                    .put("sdk", appInfo.getSdkName())
                    .put("app", appInfo.getAppName())
                    .putOpt("organizationUuid", user == null ? null : user.getOrganizationUuid());
            if (batch.getStatus() instanceof UploadTarget.NamedTarget) {
                record.put("target", ((UploadTarget.NamedTarget) batch.getStatus()).getName());
            }
            if (batch.getPayload() instanceof EventData.JsonData) {
                // The QR reporters send a bare name (e.g. "paypalqrc"), kept as text.
                String json = ((EventData.JsonData) batch.getPayload()).getJson();
                record.put("payload", json.startsWith("{") ? new JSONObject(json) : json);
            } else if (batch.getPayload() instanceof EventData.TextData) {
                record.put("payload", ((EventData.TextData) batch.getPayload()).getText());
            }
            return record;
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
