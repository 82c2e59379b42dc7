/*
 * States of card presence at the reader; isPresented is true only for the three card-read states,
 * never for Unknown or NotPresented.
 */
package app.cardreader;

public enum CardPresence {
    Unknown,
    NotPresented,
    CardInserted,
    CardSwiped,
    CtlsCardRead;

    public final boolean isPresented() {
        return this != Unknown && this != NotPresented;
    }

    /** The payment session's name for isPresented. */
    public final boolean isPresent() {
        return isPresented();
    }
}
