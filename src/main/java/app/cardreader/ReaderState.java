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
        CardReaderInfo getReader();
    }

    /**
     * From Ready on, each state exposes the reader info.
     */
    interface Ready extends ReaderState {
        CardReaderInfo getReader();
        CardReader getCardReader();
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
        CardReader getCardReader();
        ReaderConfig getReaderConfig();
    }

    /**
     * The payment session's view of a reader that has told who it is: its info (device), its
     * battery, card and update details, and its configuration (capabilities): the members of
     * Completed (getReader, getCardReader, getReaderConfig) under the names the session reads.
     */
    interface Identified extends ReaderState {
        CardReaderInfo getDevice();

        CardReader getDetails();

        ReaderConfig getCapabilities();
    }

    /** The link to the reader broke without a disconnect. */
    interface ConnectionLost extends ReaderState {
    }

    /** The reader restarts (after an update). */
    interface Rebooting extends ReaderState {
    }

    /** The reader was forgotten (unpaired). */
    interface Removed extends ReaderState {
    }

    /** The reader cannot take payments in this app (model or software not supported). */
    interface Unsupported extends ReaderState {
    }

    /**
     * The states of the reader drivers' model (app.state.TerminalState) between attaching to a
     * transport and being ready, and the update state.
     */
    interface Attached extends ReaderState {
    }

    interface Disconnecting extends ReaderState {
    }

    interface Invalid extends ReaderState {
    }

    interface Sleeping extends ReaderState {
    }

    interface Asleep extends ReaderState {
    }

    interface Waking extends ReaderState {
    }

    interface Unconfigured extends ReaderState {
        CardReaderInfo getReader();
    }

    /**
     * Configured, with its status fetched: the reader session's Active reader (the parameters are
     * the reader's snapshot), from which it connects the device, asks for the card or charges.
     */
    interface Configured extends Active {
        CardReaderInfo getReader();
        CardReader getCardReader();

        default CardReader getParameters() {
            return getCardReader();
        }
    }

    interface AwaitingAmount extends ReaderState {
        CardReaderInfo getReader();
        CardReader getCardReader();
    }

    interface Updating extends ReaderState {
        CardReaderInfo getReader();
        CardReader getCardReader();
        ReaderConfig getReaderConfig();
    }
    /** The V2 driver leaves a stopped state as it is. */
    interface Stopped extends ReaderState {

    }

    /** The V2 driver's transport is released; its controller subscription is dropped. */
    interface Detached extends ReaderState {

    }
}
