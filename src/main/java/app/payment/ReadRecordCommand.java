package app.payment;

/**
 * A payment state in which the reader reads the card's records.
 */
public interface ReadRecordCommand extends PaymentState {
}
