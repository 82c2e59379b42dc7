package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.InstallmentOption;
import app.payment.PaymentReaderState;
import app.payment.PaymentTransaction;
import app.payment.ReaderEventSink;
import java.util.List;
import reader.config.ReaderConfig;

/**
 * A reader state waiting for the cardholder to pick an installment: the session's
 * InstallmentsRequested (its options are the installments), and the step the installments
 * timeout watches (ReaderEventSink).
 */
public interface WaitingForInstallment extends ReaderState, PaymentReaderState.InstallmentsRequested, PaymentReaderState.Driver, ReaderEventSink {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    List<InstallmentOption> getInstallments();

    /** The session's names (InstallmentsRequested, Identified) for the members above. */
    default List<InstallmentOption> getOptions() {
        return getInstallments();
    }

    default CardReaderInfo getDevice() {
        return getReader();
    }
}
