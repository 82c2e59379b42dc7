package app.payment;

import app.cardreader.Command;
import java.util.List;

/**
 * Read commands. Subtypes add raw data, or commands together with their response data.
 */
public interface ReaderCommandSource extends CardCommand.ReadCommand {

    public interface NetworkCommandSource extends ReaderCommandSource {
        List<Command> getCommands();
        List<byte[]> getResults();
    }

    public interface DataCommandSource extends ReaderCommandSource {
        List<byte[]> getSignatures();
    }
}
