package app.tipping;

import app.diagnostics.AppInfo;
import app.network.JsonBuilderKt;
import org.json.JSONException;
import org.json.JSONObject;
import platform.Clock;

/**
 * The body of the cardpayment/getconfig request: the app's info and the time it was built.
 */
public final class RequestBuilder {
    public static final RequestBuilder INSTANCE = new RequestBuilder();

    private final JSONObject json;

    private RequestBuilder() {
        this.json = null;
    }

    private RequestBuilder(JSONObject json) {
        this.json = json;
    }

    public final RequestBuilder create(AppInfo appInfo, Clock clock) {
        JSONObject json = new JSONObject();
        JsonBuilderKt.putAppInfo(json, appInfo);
        try {
            json.put("TIMESTAMP", clock.now());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new RequestBuilder(json);
    }

    public final String build() {
        return this.json.toString();
    }
}
