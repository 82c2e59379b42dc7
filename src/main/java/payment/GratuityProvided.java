package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.GratuityStatus;
import app.payment.PaymentTransaction;
import gratuity.Gratuity;
import reader.config.ReaderConfig;

/**
 * A reader state that holds the gratuity the cardholder entered.
 */
public interface GratuityProvided extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    Gratuity getCurrency();
    int getPercentage();
    boolean isEnabled();
    long getTimeout();
    GratuityStatus getGratuityDetails();

    /** GratuityReaderRegistry's names: the reader's tip status, the gratuity kind and the tip entered (getTimeout). */
    default GratuityStatus getStatus() {
        return getGratuityDetails();
    }

    default Gratuity getGratuity() {
        return getCurrency();
    }

    default long getTimeoutMillis() {
        return getTimeout();
    }
}
