package payment;

import app.cardreader.ReaderEvent;
import app.payment.PaymentError;
import app.payment.PaymentTransaction;

/** The validation of a transaction starts again after this failure. */
public final class ValidationRestarted implements ReaderEvent {
    private final PaymentTransaction transaction;
    private final PaymentError failure;

    public ValidationRestarted(PaymentTransaction transaction, PaymentError failure) {
        this.transaction = transaction;
        this.failure = failure;
    }

    public final PaymentTransaction getTransaction() {
        return transaction;
    }

    public final PaymentError getFailure() {
        return failure;
    }
}
