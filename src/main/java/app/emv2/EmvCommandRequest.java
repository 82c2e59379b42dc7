/*
 * Immutable holder for a parsed EMV command request: the protocol state, the card commands and the
 * conversation context, as built by EmvCommandRequestParser.
 */
package app.emv2;

import app.cardreader.Command;

import java.util.List;

public final class EmvCommandRequest {
    private final String protocolState;
    private final List<Command> commands;
    private final String conversationContext;

    public EmvCommandRequest(
            String protocolState,
            List<? extends Command> commands,
            String conversationContext) {
        this.protocolState = protocolState;
        // The list is stored as given, not copied, so later changes made through the caller's
        // reference show through getCommands.
        this.commands = (List<Command>) commands;
        this.conversationContext = conversationContext;
    }

    /**
     * @return Commands to send to the payment card
     */
    public final List<Command> getCommands() {
        return this.commands;
    }

    public final String getConversationContext() {
        return this.conversationContext;
    }
}
