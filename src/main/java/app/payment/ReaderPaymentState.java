package app.payment;

import app.cardreader.ReaderState;
import reader.config.ReaderConfig;

/**
 * A reader state of a payment as the descriptors registry (app.mirivo.ReaderRegistry) reads it.
 */
public interface ReaderPaymentState extends ReaderState {

    /**
     * The payment's amount is final and the descriptors are to be fetched: the reader's
     * configuration (what the card backend's configuration conversation finished with) holds the
     * DESCRIPTORS_RESPONSE block among its named records.
     */
    interface Completed extends ReaderPaymentState {
        ReaderConfig getResponse();
    }
}
