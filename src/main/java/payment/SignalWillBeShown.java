package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentTransaction;
import reader.config.ReaderConfig;

/**
 * A reader state entered once the thank-you message has been shown.
 */
public interface SignalWillBeShown extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    PaymentSessionDetails getSessionDetails();
}
