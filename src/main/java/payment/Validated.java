package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentTransaction;
import app.payment.ReaderCommand;
import app.payment.ReaderConfigProvider;
import reader.config.ReaderConfig;

/**
 * A reader state that holds the validated transaction: ReaderSessionManager ends the backend
 * conversation from its session details (ReaderConfigProvider), unless the reader is detached
 * (isValid).
 */
public interface Validated extends ReaderState, ReaderConfigProvider {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    ReaderCommand getPinDetails();
    PaymentSessionDetails getSessionDetails();
    boolean isValid();

    @Override
    default ReaderCommand getCommand() {
        return getPinDetails();
    }

    @Override
    default boolean isReaderDisconnected() {
        return isValid();
    }
}
