package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentTransaction;
import reader.config.ReaderConfig;

/**
 * A reader state entered once the card has left the reader.
 */
public interface CardRemoved extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    PaymentSessionDetails getSessionDetails();
}
