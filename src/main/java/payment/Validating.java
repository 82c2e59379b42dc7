package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.PaymentTransaction;
import app.payment.ReaderCommand;
import app.payment.ReaderResponseEvent;
import java.util.List;
import reader.config.ReaderConfig;

/**
 * A reader state in which the transaction is being validated: ReaderSessionManager sends the
 * reader's responses (the signatures) to the card backend through the backend session (the PIN
 * details' command), unless the reader is detached (isValid).
 */
public interface Validating extends ReaderState, ReaderResponseEvent {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    ReaderCommand getPinDetails();
    List<byte[]> getSignatures();
    boolean isValid();

    @Override
    default ReaderCommand getCommand() {
        return getPinDetails();
    }

    @Override
    default List<byte[]> getApduResponses() {
        return getSignatures();
    }

    @Override
    default boolean isReaderDisconnected() {
        return isValid();
    }
}
