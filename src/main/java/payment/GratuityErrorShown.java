package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.PaymentTransaction;
import reader.config.ReaderConfig;

/**
 * A reader state entered once the gratuity error has been shown.
 */
public interface GratuityErrorShown extends app.payment.TransactionEvent3 {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    GratuityError getGratuityError();
}
