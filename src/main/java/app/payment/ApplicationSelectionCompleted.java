package app.payment;

/**
 * The reader took the application chosen and goes on with the card.
 */
public interface ApplicationSelectionCompleted extends PaymentReaderState {
}
