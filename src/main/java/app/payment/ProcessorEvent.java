package app.payment;

/**
 * A Done state that adds no members of its own.
 */
public interface ProcessorEvent extends PaymentState.Done {
    ReaderCommand getPinDetails();

    PaymentSessionDetails getSessionDetails();

    /** ReaderTimeoutRegistry's name for the transaction its pings carry. */
    default PaymentTransaction getReference() {
        return getTransaction();
    }
}
