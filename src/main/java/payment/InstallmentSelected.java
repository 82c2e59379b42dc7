package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.InstallmentOption;
import app.payment.PaymentTransaction;
import reader.config.ReaderConfig;

/**
 * A reader state that holds the installment the cardholder selected.
 */
public interface InstallmentSelected extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    InstallmentOption getSelectedInstallment();
}
