package emv;

import app.cardreader.CardReader;
import app.payment.PaymentState;
import app.payment.PaymentTransaction;

/**
 * A pinpad payment state while the card's EMV data comes in batches: the data batch itself, or an
 * error that waits for the batch's last reply (TerminalState's EmvDataBatchState and
 * EmvErrorPendingState).
 */
public interface EmvBatchState extends PaymentState {
    CardReader getSnapshot();

    <T> T getSession();

    PaymentTransaction getPayment();
}
