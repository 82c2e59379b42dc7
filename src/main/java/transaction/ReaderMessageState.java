package transaction;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.mirivo.SystemUiController;
import app.payment.PaymentTransaction;
import reader.config.ReaderConfig;

/**
 * A reader state that carries a notice from the reader during the transaction.
 */
public interface ReaderMessageState extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    SystemUiController.PromptStep getMessage();
}
