package app.payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.Command;
import reader.config.ReaderConfig;
import java.util.List;

/**
 * Read commands. Subtypes add raw data, or commands together with their response data.
 */
public interface ReaderCommandSource extends CardCommand.ReadCommand {
    /** The reader, card reader and configuration the pinpad driver carries into a declined or canceling state. */
    CardReaderInfo getReader();

    CardReader getCardReader();

    ReaderConfig getReaderConfig();

    public interface NetworkCommandSource extends ReaderCommandSource {
        List<Command> getCommands();
        List<byte[]> getResults();
    }

    public interface DataCommandSource extends ReaderCommandSource {
        List<byte[]> getSignatures();
    }
}
