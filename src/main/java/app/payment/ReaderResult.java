package app.payment;

import app.cardreader.CardReaderInfo;
import app.cardreader.Command;
import java.util.List;

/**
 * The reader states ReaderStateManager acts on while the card backend drives the reader: a
 * backend command was run (ask for the next one), or all responses are in (send them to the
 * backend). Only the members the manager reads.
 */
public interface ReaderResult extends app.cardreader.ReaderState {

    PaymentTransaction getConfig();

    List<byte[]> getResponses();

    /** One of the backend's commands ran; responses so far line up with the commands by index. */
    interface CommandExecuted extends ReaderResult {
        List<Command> getCommands();
    }

    /** The reader's responses are ready for the backend, with the conversation they belong to. */
    interface ResponsesReady extends ReaderResult {
        CardReaderInfo getReaderData();

        ReaderCommand getSession();
    }
}
