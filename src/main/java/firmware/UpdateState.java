package firmware;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import update.UpdateReaderError;
import reader.config.ReaderConfig;

/**
 * The reader states of a firmware update.
 */
public interface UpdateState extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();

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
