package app.payment;

/**
 * Marker card state. ReaderSession still checks the reported card presence before confirming.
 */
public interface CardInsertedEvent extends ReaderStates.CardState {
    /** The reader, card reader and configuration the pinpad driver carries into the remove-card message. */
    app.cardreader.CardReaderInfo getReader();

    app.cardreader.CardReader getCardReader();

    reader.config.ReaderConfig getReaderConfig();
}
