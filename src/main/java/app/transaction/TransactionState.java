package app.transaction;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.PaymentTransaction;
import reader.config.ReaderConfig;

/**
 * A V2 reader state that runs a transaction: the reader (session), its card reader (account) and
 * configuration (card info), and the transaction, under the names the V2 driver's handlers read.
 */
public interface TransactionState extends ReaderState {
    CardReaderInfo getSession();

    CardReader getAccount();

    ReaderConfig getCardInfo();

    PaymentTransaction getTransaction();

    /** The transaction is through; a late result leaves it as it is. */
    interface Completed extends TransactionState {
    }

    /** The transaction was given up; a late result leaves it as it is. */
    interface Aborted extends TransactionState {
    }

    /** The reader is confirming the transaction with a result and its data. */
    interface Confirming extends TransactionState {
        Object getResult();

        Object getData();
    }
}
