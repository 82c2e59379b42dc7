package app.firmware;

import app.cardreader.ReaderState;
import update.UpdateReaderError;

/**
 * A reader's firmware update as the payment session sees it: the reader is identified and an
 * update it needs is installing, has failed, or waits for a restart.
 */
public interface ReaderUpdate extends ReaderState.Identified {

    interface Installing extends ReaderUpdate {
    }

    interface Failed extends ReaderUpdate {
        UpdateReaderError getReason();
    }

    interface RebootRequired extends ReaderUpdate {
    }
}
