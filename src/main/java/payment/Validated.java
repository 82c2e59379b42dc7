package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentTransaction;
import app.payment.ReaderCommand;
import reader.config.ReaderConfig;

/**
 * A reader state that holds the validated transaction.
 */
public interface Validated extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    ReaderCommand getPinDetails();
    PaymentSessionDetails getSessionDetails();
    boolean isValid();
}
