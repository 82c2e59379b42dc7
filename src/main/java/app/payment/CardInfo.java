package app.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The references of a card transaction as the backend requests carry them.
 */
public interface CardInfo {
    void writeTo(JSONObject references) throws JSONException;

    /** The card request builders' name for writeTo; a JSON error passes up unchecked. */
    default void writeReferences(JSONObject references) {
        try {
            writeTo(references);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy that also carries the terminal id (the environment's name) the manager stamps on each request. */
    CardInfo withTerminalId(String terminalId);
}
