package payment;

import app.cardreader.ReaderEvent;
import app.payment.PaymentError;
import java.util.UUID;

/** The validation of a transaction failed with this error. */
public final class ValidationFailed implements ReaderEvent {
    private final UUID transactionId;
    private final PaymentError reason;

    public ValidationFailed(UUID transactionId, PaymentError reason) {
        this.transactionId = transactionId;
        this.reason = reason;
    }

    public final UUID getTransactionId() {
        return transactionId;
    }

    public final PaymentError getReason() {
        return reason;
    }
}
