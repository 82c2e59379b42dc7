/*
 * Parses a response payload into a CardPaymentId and fails with IOException when CARD_PAYMENT_UUID
 * is absent.
 */
package app.emv2;

import app.network.ApiResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class CardPaymentIdParser implements ApiResponse.PayloadParser<CardPaymentId> {
    @Override
    public CardPaymentId parse(JSONObject data) throws IOException {
        try {
            // Keeps the JSONException handler below reachable for the compiler.
            if (false) {
                throw (JSONException) null;
            }
            // optString with a null fallback returns null for a missing key, so the check below
            // raises IOException instead of building an id from nothing.
            String uuid = data.optString("CARD_PAYMENT_UUID", null);
            if (uuid == null) {
                throw new IOException("CARD_PAYMENT_UUID field is missed or null");
            }
            return new CardPaymentId(uuid);
        } catch (JSONException e) {
            throw new IOException("Syntax error", e);
        }
    }
}
