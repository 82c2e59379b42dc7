package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.PaymentTransaction;
import reader.config.ReaderConfig;

/**
 * A reader state entered once the payment-canceled message has been shown.
 */
public interface PaymentCanceledShown extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
}
