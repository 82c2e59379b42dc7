package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.Identified;
import app.payment.PaymentTransaction;
import java.util.List;
import reader.config.ReaderConfig;

/**
 * A reader state in which the reader offers payment applications to choose from.
 */
public interface ReaderInitiatedStateUI extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    List<app.payment.Identified> getPaymentApps();
}
