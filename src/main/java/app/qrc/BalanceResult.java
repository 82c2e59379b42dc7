/*
 * Models the two results of a balance fetch as a closed set: the private constructor allows only
 * the nested Updated and Loaded classes, which carry a refund outcome and a transaction.
 */
package app.qrc;

import app.payment.choice.RefundOutcome;
import payment.Transaction;

public abstract class BalanceResult {
    private BalanceResult() {
    }
    // Carries payload.
    public static final class Updated extends BalanceResult {
        private final RefundOutcome payload;
        public Updated(RefundOutcome payload) { this.payload = payload; }
        public RefundOutcome getPayload() { return payload; }
    }

    public static final class Loaded extends BalanceResult {
        private final Transaction payload;
        public Loaded(Transaction payload) { this.payload = payload; }
        public Transaction getPayload() { return payload; }
    }
}
