/*
 * Lists the possible results of a purchase as a closed hierarchy whose private constructor admits
 * only the nested classes. Seven of them (Idle, Declined, Refunded, Expired, Cancelled, Timeout,
 * Failed) are stateless singletons reached through INSTANCE and comparable by identity. Success2
 * alone carries data, a ScanSession, and a new object is made for each result.
 */
package app.qrc;

import app.qrc.transaction.ScanSession;

public abstract class PurchaseResult {

    private PurchaseResult() {
    }

    // Singleton states.
    public static final class Idle extends PurchaseResult {
        public static final Idle INSTANCE = new Idle();
        private Idle() { super(); }
    }

    public static final class Declined extends PurchaseResult {
        public static final Declined INSTANCE = new Declined();
        private Declined() { super(); }
    }

    public static final class Refunded extends PurchaseResult {
        public static final Refunded INSTANCE = new Refunded();
        private Refunded() { super(); }
    }

    public static final class Expired extends PurchaseResult {
        public static final Expired INSTANCE = new Expired();
        private Expired() { super(); }
    }

    public static final class Cancelled extends PurchaseResult {
        public static final Cancelled INSTANCE = new Cancelled();
        private Cancelled() { super(); }
    }

    public static final class Timeout extends PurchaseResult {
        public static final Timeout INSTANCE = new Timeout();
        private Timeout() { super(); }
    }

    public static final class Failed extends PurchaseResult {
        public static final Failed INSTANCE = new Failed();
        private Failed() { super(); }
    }

    // Carries payload.
    public static final class Success2 extends PurchaseResult {
        /**
         * Success2 keeps default identity equality, so two results holding the same session are
         * still distinct, unequal objects.
         */
        private final ScanSession payload;
        public Success2(ScanSession payload) { this.payload = payload; }
        public ScanSession getPayload() { return payload; }
    }
}
