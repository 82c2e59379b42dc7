package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.PaymentTransaction;
import gratuity.Gratuity;
import reader.config.ReaderConfig;

/**
 * A reader state in which the app asked to cancel the gratuity entry.
 */
public interface GratuityCancelRequest extends app.payment.ReaderEventMarker {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    Gratuity getCurrency();
    int getPercentage();
    boolean isEnabled();
}
