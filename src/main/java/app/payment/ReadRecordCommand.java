package app.payment;

/**
 * A payment state in which the reader reads the card's records.
 */
public interface ReadRecordCommand extends PaymentState {
    /** The channel to the card backend for this transaction (the backend's last reader command). */
    ReaderCommand getCommand();

    /** ReaderSessionManager's name for the reader. */
    default app.cardreader.CardReaderInfo getReaderInfo() {
        return getReader();
    }

    /** Whether the reader was lost (the state is also ConnectionLost). */
    default boolean isReaderDisconnected() {
        return this instanceof app.cardreader.ReaderState.ConnectionLost;
    }
}
