package transaction;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.PaymentMethod;
import app.payment.PaymentTransaction;
import java.util.List;
import reader.config.ReaderConfig;

/**
 * A reader state entered when the reader canceled the transaction.
 */
public interface Cancellation extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    String getReaderId();
    PaymentMethod getAuthResult();
    List<byte[]> getDescriptors();
    List<byte[]> getSignatures();
}
