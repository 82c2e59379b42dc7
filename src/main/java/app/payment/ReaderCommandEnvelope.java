/*
 * Reader event that pairs a request UUID with a command builder. Both are set once in the
 * constructor and returned unchanged by the getters.
 */
package app.payment;

import app.cardreader.Command;
import app.cardreader.ReaderEvent;
import java.util.UUID;

public final class ReaderCommandEnvelope implements ReaderEvent {
    private final Command.CommandBuilder command;
    private final UUID requestId;

    public ReaderCommandEnvelope(UUID requestId, Command.CommandBuilder command) {
        this.requestId = requestId;
        this.command = command;
    }

    public final Command.CommandBuilder getCommand() {
        return this.command;
    }

    public final UUID getRequestId() {
        return this.requestId;
    }
}
