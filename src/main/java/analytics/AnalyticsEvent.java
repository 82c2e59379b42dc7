package analytics;

import org.json.JSONObject;

/**
 * One analytics event: where it happened (category, feature, sub-feature), what happened (action),
 * and its properties.
 */
public final class AnalyticsEvent implements EventTracker.TrackedEvent {
    private final String category;
    private final String feature;
    private final String subFeature;
    private final String action;
    private final JSONObject data;

    public AnalyticsEvent(String category, String feature, String subFeature, String action, JSONObject data) {
        this.category = category;
        this.feature = feature;
        this.subFeature = subFeature;
        this.action = action;
        this.data = data;
    }

    public String getCategory() {
        return this.category;
    }

    public String getFeature() {
        return this.feature;
    }

    public String getSubFeature() {
        return this.subFeature;
    }

    public String getAction() {
        return this.action;
    }

    public JSONObject getData() {
        return this.data;
    }

    @Override
    public String toString() {
        return "AnalyticsEvent(" + this.category + "/" + this.feature + "/" + this.subFeature + "/" + this.action + ")";
    }
}
