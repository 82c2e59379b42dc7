/*
 * Reader event pairing a card transaction id with a PaymentError; the field named session and
 * getSession hold that PaymentError.
 */
package app.payment;

import app.cardreader.ReaderEvent;

public final class TransactionAndSession implements ReaderEvent {
    private final CardTransactionId transaction;
    private final PaymentError session;
    public TransactionAndSession(CardTransactionId cardTransactionId, PaymentError paymentError) {
        this.transaction = cardTransactionId;
        this.session = paymentError;
    }

    public final PaymentError getSession() {
        return this.session;
    }

    public final CardTransactionId getTransaction() {
        return this.transaction;
    }
}
