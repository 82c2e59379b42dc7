package app.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The references of a card transaction as the backend requests carry them.
 */
public interface CardInfo {
    void writeTo(JSONObject references) throws JSONException;
}
