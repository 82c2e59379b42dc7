/*
 * Describes refund results, as delivered by fetchLimits in PaymentApi, as a closed hierarchy:
 * Unknown, Rejected, Pending and Confirmed are singletons with no data, and Accepted wraps a
 * Transaction.
 */
package app.qrc;

import payment.Transaction;

public abstract class RefundResult {

    private RefundResult() {
    }

    // Singleton states.
    public static final class Unknown extends RefundResult {
        /**
         * Each singleton's constructor is private, so INSTANCE is the only object of its class and
         * identity checks suffice.
         */
        public static final Unknown INSTANCE = new Unknown(); private Unknown() { super(); }
    }

    public static final class Rejected extends RefundResult {
        public static final Rejected INSTANCE = new Rejected(); private Rejected() { super(); }
    }

    public static final class Pending extends RefundResult {
        public static final Pending INSTANCE = new Pending(); private Pending() { super(); }
    }

    public static final class Confirmed extends RefundResult {
        public static final Confirmed INSTANCE = new Confirmed(); private Confirmed() { super(); }
    }

    // Carries payload.
    public static final class Accepted extends RefundResult {
        private final Transaction payload;
        public Accepted(Transaction payload) { this.payload = payload; }
        public Transaction getPayload() { return payload; }
    }
}
