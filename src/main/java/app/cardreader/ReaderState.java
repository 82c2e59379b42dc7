package app.cardreader;

import reader.config.ReaderConfig;

/**
 * Marker interfaces for reader states; only the later states carry data.
 */
public interface ReaderState {

    interface Unknown extends ReaderState {

    }

    interface Initial extends ReaderState {

    }

    interface Closed extends ReaderState {

    }

    interface Paused extends ReaderState {

    }

    interface Disconnected extends ReaderState {

    }

    interface Connecting extends ReaderState {

    }

    interface Connected extends ReaderState {

    }

    interface Failed extends ReaderState {

    }

    interface Busy extends ReaderState {

    }

    /**
     * From Ready on, each state exposes the reader info.
     */
    interface Ready extends ReaderState {
        CardReaderInfo getReader();
    }

    interface Waiting extends ReaderState {
        CardReaderInfo getReader();
    }

    /**
     * From Active on, states also carry the parameters; Finished and Completed add the
     * ReaderConfig result.
     */
    interface Active extends ReaderState {
        CardReaderInfo getReader();
        CardReader getParameters();
    }

    interface Sending extends ReaderState {
        CardReaderInfo getReader();
        CardReader getParameters();
    }

    interface Receiving extends ReaderState {
        CardReaderInfo getReader();
        CardReader getParameters();
    }

    interface Finished extends ReaderState {
        CardReaderInfo getReader();
        CardReader getParameters();
        ReaderConfig getResult();
    }

    interface Completed extends ReaderState {
        CardReaderInfo getReader();
        CardReader getParameters();
        ReaderConfig getResult();
    }
}
