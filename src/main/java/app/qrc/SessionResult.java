/*
 * Holds the result of a session fetch as one of two nested classes, Fetched with a Transaction or
 * Created with a PaymentChoice; the private constructor rules out other subclasses.
 */
package app.qrc;

import app.payment.choice.PaymentChoice;
import payment.Transaction;

public abstract class SessionResult {
    private SessionResult() {
    }

    public static final class Fetched extends SessionResult {
        private final Transaction payload;
        public Fetched(Transaction payload) { this.payload = payload; }
        public Transaction getPayload() { return payload; }
    }
    public static final class Created extends SessionResult {
        private final PaymentChoice payload;
        public Created(PaymentChoice payload) { this.payload = payload; }
        public PaymentChoice getPayload() { return payload; }
    }
}
