package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.InstallmentOption;
import app.payment.PaymentTransaction;
import app.payment.ReaderSessionSource;
import reader.config.ReaderConfig;

/**
 * A reader state that holds the installment the cardholder selected: InstallmentTimeoutManager
 * (ReaderSessionSource) hands the reader the transaction with it.
 */
public interface InstallmentSelected extends ReaderState, ReaderSessionSource {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    InstallmentOption getSelectedInstallment();

    /** ReaderSessionSource's name for the selected installment. */
    default InstallmentOption getSessionConfig() {
        return getSelectedInstallment();
    }
}
