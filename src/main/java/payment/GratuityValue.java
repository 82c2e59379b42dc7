package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.PaymentTransaction;
import reader.config.ReaderConfig;

/**
 * A reader state that holds a gratuity value for the transaction.
 */
public interface GratuityValue extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
}
