package app.payment;

/**
 * The state after a gratuity error message was shown (payment.GratuityErrorShown), as GratuityReaderRegistry reads it.
 */
public interface TransactionEvent3 extends PaymentState {

    /** GratuityReaderRegistry's name for the reader's configuration. */
    default reader.config.ReaderConfig getConfig() {
        return getReaderConfig();
    }
}
