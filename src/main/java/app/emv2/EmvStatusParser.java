/*
 * Reads an EmvProtocolStatus from a JSON payload and requires only EMV_PROTOCOL_STATE. A missing
 * state, or a JSONException rewrapped as Syntax error, surfaces as IOException.
 */
package app.emv2;

import app.network.ApiResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmvStatusParser implements ApiResponse.PayloadParser<EmvProtocolStatus> {
    @Override
    public EmvProtocolStatus parse(JSONObject src) throws IOException {
        try {
            if (false) {
                throw (JSONException) null;
            }
            String protocolState = JsonUtils.getString(src, "EMV_PROTOCOL_STATE");
            if (protocolState == null) {
                throw new IOException("EMV_PROTOCOL_STATE field is missed or null");
            }
            // Not checked for null, so a payload without EMV_CONVERSATION_RESULT still parses,
            // with a null result.
            String conversationResult = JsonUtils.getString(src, "EMV_CONVERSATION_RESULT");
            return new EmvProtocolStatus(protocolState, conversationResult);
        } catch (JSONException err) {
            throw new IOException("Syntax error", err);
        }
    }
}
