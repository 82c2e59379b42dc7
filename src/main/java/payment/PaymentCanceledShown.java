package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentTransaction;
import app.payment.ProcessorEvent;
import app.payment.ReaderCommand;
import reader.config.ReaderConfig;

/**
 * A reader state entered once the payment-canceled message has been shown: ReaderTimeoutRegistry's
 * ProcessorEvent, whose delayed ping completes the transaction.
 */
public interface PaymentCanceledShown extends ProcessorEvent {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();

    /** The canceled payment keeps no PIN step. */
    default ReaderCommand getPinDetails() {
        return null;
    }

    /** Nor the backend's session details. */
    default PaymentSessionDetails getSessionDetails() {
        return null;
    }
}
