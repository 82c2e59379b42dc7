/*
 * Builds an EmvErrorResult from a JSON payload and requires four string fields: protocol state,
 * conversation result, and the error body and title text keys. The fields are checked in that
 * order, so the first missing one names the IOException, and JSON errors are rewrapped as a Syntax
 * error IOException.
 */
package app.emv2;

import app.network.ApiResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmvErrorResultParser implements ApiResponse.PayloadParser<EmvErrorResult> {
    @Override
    public EmvErrorResult parse(JSONObject src) throws IOException {
        try {
            if (false) {
                throw (JSONException) null;
            }
            // A null from JsonUtils.getString counts as missing, which matches the "missed or
            // null" messages.
            String protocolState = JsonUtils.getString(src, "EMV_PROTOCOL_STATE");
            if (protocolState == null) {
                throw new IOException("EMV_PROTOCOL_STATE field is missed or null");
            }
            String conversationResult = JsonUtils.getString(src, "EMV_CONVERSATION_RESULT");
            if (conversationResult == null) {
                throw new IOException("EMV_CONVERSATION_RESULT field is missed or null");
            }
            String errorTextBody = JsonUtils.getString(src, "ERROR_MESSAGE_BODY_TEXT_KEY");
            if (errorTextBody == null) {
                throw new IOException("ERROR_MESSAGE_BODY_TEXT_KEY field is missed or null");
            }
            String errorTextTitle = JsonUtils.getString(src, "ERROR_MESSAGE_TITLE_TEXT_KEY");
            if (errorTextTitle == null) {
                throw new IOException("ERROR_MESSAGE_TITLE_TEXT_KEY field is missed or null");
            }
            // The title is passed before the body, the reverse of the order they are read in.
            return new EmvErrorResult(protocolState, conversationResult, errorTextTitle, errorTextBody);
        } catch (JSONException err) {
            throw new IOException("Syntax error", err);
        }
    }
}
