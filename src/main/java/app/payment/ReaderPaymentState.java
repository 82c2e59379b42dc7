package app.payment;

import app.cardreader.ReaderState;
import app.reader.config.EmvReaderState;

/**
 * A reader state of a payment as the descriptors registry (app.mirivo.ReaderRegistry) reads it.
 */
public interface ReaderPaymentState extends ReaderState {

    /**
     * The backend answered the reader's request: the answer's named records may hold the
     * DESCRIPTORS_RESPONSE block.
     */
    interface Completed extends ReaderPaymentState {
        EmvReaderState getResponse();
    }
}
