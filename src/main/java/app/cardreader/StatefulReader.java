package app.cardreader;

import app.state2.ObservableState;

/**
 * The StatefulReader interface represents a stateful card reader component.
 */
public interface StatefulReader {

    /**
     * A shared companion instance with no state of its own.
     */
    Companion COMPANION = Companion.INSTANCE;

    /**
     * The observable state of the card reader.
     */
    ObservableState<ReaderState> getState();

    /**
     * Sends an event to the reader and returns the reader's boolean result.
     */
    boolean dispatch(ReaderEvent event);

    /**
     * The payment session's name for dispatch: the messages it sends are ReaderEvents.
     */
    default boolean send(ReaderEvent event) {
        return dispatch(event);
    }

    /**
     * The private constructor leaves INSTANCE as the only instance.
     */
    public static final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
