package firmware;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import update.UpdateReaderError;
import reader.config.ReaderConfig;

/**
 * The reader states of a firmware update: the reader's Finished states (parameters = the card
 * reader, result = the configuration), as the update's handlers read them.
 */
public interface UpdateState extends ReaderState.Finished {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();

    default CardReader getParameters() {
        return getCardReader();
    }

    default ReaderConfig getResult() {
        return getReaderConfig();
    }

    /**
     * The update is being sent to the reader.
     */
    interface Running extends UpdateState {
    }

    /**
     * The update waits for the reader to reconnect, apply it or reboot.
     */
    interface Pending extends UpdateState {
    }

    /**
     * The update failed.
     */
    interface Failed extends UpdateState {
        UpdateReaderError getFailure();
    }
}
