package app.network;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the card backend's answer envelope: {"statusCode": n, "payload": {...}}; an answer
 * without a status code is a 200, one without a payload has none.
 */
final class DefaultResponseParser implements ResponseParser {
    @Override
    public ApiResponse parse(String body) throws IOException {
        try {
            JSONObject json = new JSONObject(body);
            return new JsonApiResponse(json.optInt("statusCode", 200), json.optJSONObject("payload"));
        } catch (JSONException e) {
            throw new IOException("Unreadable backend answer", e);
        }
    }
}
