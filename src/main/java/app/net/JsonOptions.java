/*
 * Reads optional JSON fields as nullable values by passing a sentinel fallback to org.json's opt
 * methods and mapping that sentinel back to null.
 */
package app.net;

import org.json.JSONObject;

public final class JsonOptions {


    public static final Double optDoubleOrNull(JSONObject json, String name) {
        // A field that actually holds Double.MIN_VALUE also comes back as null; Long.MIN_VALUE
        // behaves the same way in optLongOrNull.
        final Double result = json.optDouble(name, Double.MIN_VALUE);
        return result.doubleValue() != Double.MIN_VALUE ? result : null;
    }

    public static final String optStringOrNull(JSONObject json, String name) {
        final String result = json.optString(name, "JSON_OBJECT_EXT_EMPTY_STRING");
        return result != "JSON_OBJECT_EXT_EMPTY_STRING" ? result : null;
    }

    public static final Long optLongOrNull(JSONObject json, String name) {
        final Long result = json.optLong(name, Long.MIN_VALUE);
        return result.longValue() != Long.MIN_VALUE ? result : null;
    }
}
