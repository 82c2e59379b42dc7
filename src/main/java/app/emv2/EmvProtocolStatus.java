/*
 * Immutable pair of the EMV protocol state and conversation result returned by EmvStatusParser.
 */
package app.emv2;

public final class EmvProtocolStatus {

    private final String protocolState;

    /**
     * May be null, since EmvStatusParser does not require this field.
     */
    private final String conversationResult;

    public EmvProtocolStatus(String protocolState, String conversationResult) {
        this.protocolState = protocolState;
        this.conversationResult = conversationResult;
    }

    public final String getProtocolState() {
        return protocolState;
    }

    public final String getConversationResult() {
        return conversationResult;
    }
}
