package app.status;

import app.cardreader.ReaderState;

/**
 * Status kinds of a reader that the V2 driver checks beside ReaderState's own markers.
 */
public interface StatusKinds {

    /** A reader status that is no longer running; the V2 driver leaves it as it is. */
    interface Stopped extends ReaderState {

    }
}
