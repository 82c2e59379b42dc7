package app.payment;

/**
 * Marker card state. ReaderSession still checks the reported card presence before confirming.
 */
public interface CardInsertedEvent extends ReaderStates.CardState {
}
