package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.PaymentTransaction;
import app.payment.ReaderCommand;
import java.util.List;
import reader.config.ReaderConfig;

/**
 * A reader state in which the transaction is being validated.
 */
public interface Validating extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    ReaderCommand getPinDetails();
    List<byte[]> getSignatures();
    boolean isValid();
}
