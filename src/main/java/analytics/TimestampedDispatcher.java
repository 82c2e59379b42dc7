package analytics;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.model.SessionInfo;
import app.auth.model.UserConfig;
import app.diagnostics.AppInfo;
import app.state2.ObservableState;
import kotlin.jvm.functions.Function1;
import platform.ClockFactory;

/**
 * The product-analytics adapter: turns an AnalyticsEvent into its JSON record, stamped with the
 * time, the app and the signed-in user's organization.
 */
final class TimestampedDispatcher extends UserAwareAdapter implements AnalyticsSdk {
    static final String NAME = "AnalyticsSdk";
    private final AppInfo appInfo;
    private final ClockFactory clocks;
    private final Function1<Long, String> timeFormat;

    TimestampedDispatcher(ObservableState<UserConfig> userConfig, AppInfo appInfo, ClockFactory clocks, Function1<Long, String> timeFormat) {
        super(userConfig);
        this.appInfo = appInfo;
        this.clocks = clocks;
        this.timeFormat = timeFormat;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public JSONObject convert(EventTracker.TrackedEvent event) {
        if (!(event instanceof AnalyticsEvent)) {
            return null;
        }
        AnalyticsEvent e = (AnalyticsEvent) event;
        SessionInfo user = user();
        try {
            return new JSONObject()
                    .put("timestamp", timeFormat.invoke(clocks.getClock().now()))
                    .put("category", e.getCategory())
                    .put("feature", e.getFeature())
                    .put("subFeature", e.getSubFeature())
                    .put("action", e.getAction())
                    .putOpt("data", e.getData())
                    .put("appId", appInfo.getUniqueDeviceId())
                    .put("appVersion", appInfo.getVersionName())
                    .putOpt("organizationUuid", user == null ? null : user.getOrganizationUuid())
                    .putOpt("userUuid", user == null ? null : user.getUserUuid());
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
