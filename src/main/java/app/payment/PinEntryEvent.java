package app.payment;

/**
 * A payment state in which the reader asks the cardholder for the PIN.
 */
public interface PinEntryEvent extends PaymentState {
}
