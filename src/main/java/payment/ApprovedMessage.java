package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentTransaction;
import app.payment.ReaderCommand;
import reader.config.ReaderConfig;

/**
 * A reader state that shows the approved message on the reader.
 */
public interface ApprovedMessage extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    ReaderCommand getPinDetails();
    PaymentSessionDetails getSessionDetails();
}
