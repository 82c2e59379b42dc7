package app.payment;

/**
 * A payment state that signals the outcome on the reader, with the PIN step's command and the
 * backend's session details.
 */
public interface CardSignal extends PaymentState {
    ReaderCommand getPinDetails();

    PaymentSessionDetails getSessionDetails();
}
