package transaction;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.Command;
import app.cardreader.ReaderState;
import app.payment.PaymentTransaction;
import java.util.List;
import reader.config.ReaderConfig;

/**
 * A reader state that fetches descriptors for the transaction.
 */
public interface DescriptorFetch extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();

    /**
     * A batch of descriptor commands with their results.
     */
    interface Batch extends DescriptorFetch {
        List<Command> getCommands();
        List<byte[]> getResults();
    }
}
