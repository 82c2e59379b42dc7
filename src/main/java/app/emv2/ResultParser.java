/*
 * Parses a response payload whose RESULT string becomes a Token. A missing RESULT raises
 * IOException, so callers never receive a Token built from null.
 */
package app.emv2;

import app.network.ApiResponse;
import payment.transaction.Token;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultParser implements ApiResponse.PayloadParser<Token> {
    @Override
    public Token parse(JSONObject data) throws IOException {
        try {
            // Keeps the JSONException handler below reachable for the compiler.
            if (false) {
                throw (JSONException) null;
            }
            String result = JsonUtils.getString(data, "RESULT");
            if (result != null) {
                return new Token(result);
            }
            throw new IOException("AMOUNT field is missed or null");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
