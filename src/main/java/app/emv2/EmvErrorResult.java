package app.emv2;

/**
 * The backend's error reply to a card request: the protocol state and conversation result, and
 * the error message's title and body text keys.
 */
public final class EmvErrorResult {
    private final String protocolState;
    private final String conversationResult;
    private final String title;
    private final String body;

    public EmvErrorResult(String protocolState, String conversationResult, String title, String body) {
        this.protocolState = protocolState;
        this.conversationResult = conversationResult;
        this.title = title;
        this.body = body;
    }

    public final String getProtocolState() {
        return this.protocolState;
    }

    public final String getConversationResult() {
        return this.conversationResult;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getBody() {
        return this.body;
    }

    /** ReaderSessionManager's names: the title and body text keys, and the reason (the conversation result). */
    public final String getTitleKey() {
        return this.title;
    }

    public final String getMessageKey() {
        return this.body;
    }

    public final String getReasonCode() {
        return this.conversationResult;
    }
}
