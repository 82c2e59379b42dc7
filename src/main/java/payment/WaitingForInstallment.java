package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.InstallmentOption;
import app.payment.PaymentTransaction;
import java.util.List;
import reader.config.ReaderConfig;

/**
 * A reader state waiting for the cardholder to pick an installment.
 */
public interface WaitingForInstallment extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    List<InstallmentOption> getInstallments();
}
