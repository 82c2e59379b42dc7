/*
 * Models the payment screen's lifecycle as a fixed set of states, each a nested subclass whose
 * label is what toString returns for the debug logs. Initial, Starting and Invalid carry no data
 * and each exists as one shared instance built in a static block. The other states hold the
 * payment info, and while a payment can still be cancelled they also hold the CheckoutFlow. Failed
 * records whether it is reversible and its PaymentError, and Completed holds the final Transaction
 * result. PaymentViewModel posts these states and moves between them.
 */
package app.checkout2;

import app.qrc.transaction.CheckoutFlow;
import app.qrc.transaction.PaymentError;
import app.qrc.transaction.PaymentInfo;
import kotlin.jvm.internal.DefaultConstructorMarker;
import payment.Transaction;

public abstract class PaymentState {
    /**
     * Fixed text returned by toString, which feeds log lines such as "dismiss State:
     * Failed(true)".
     */
    private final String label;

    private PaymentState(String label) {
        this.label = label;
    }

    /**
     * Every nested state calls this with a null marker; only the label is kept.
     */
    public PaymentState(String label, DefaultConstructorMarker marker) {
        this(label);
    }

    @Override
    public String toString() {
        return label;
    }

    public static final class Initial extends PaymentState {

        /**
         * The only instance, created in the static block below; the private constructor prevents
         * any other.
         */
        public static final Initial INSTANCE;

        private Initial() {
            super("Initial", null);
        }

        static {
            Initial initial = new Initial();
            INSTANCE = initial;
        }
    }

    public static final class Starting extends PaymentState {

        public static final Starting INSTANCE;

        private Starting() {
            super("Starting", null);
        }

        static {
            Starting starting = new Starting();
            INSTANCE = starting;
        }
    }

    /**
     * Posted when the flow reports a QR code payload, which the view model stores in the first
     * field. The operation is kept so that a back-press can dispatch a cancel to it.
     */
    public static final class InProgress extends PaymentState {

        private final String readerId;

        private final PaymentInfo transaction;

        private final CheckoutFlow operation;

        public final PaymentInfo getTransaction() {
            return this.transaction;
        }

        public final String getReaderId() {
            return this.readerId;
        }

        public final CheckoutFlow getOperation() {
            return this.operation;
        }

        public InProgress(String readerId, PaymentInfo transaction, CheckoutFlow operation) {
            super("InProgress", null);
            this.readerId = readerId;
            this.transaction = transaction;
            this.operation = operation;
        }
    }

    /**
     * Posted after a scan; the flow is kept so that a back-press can still cancel it.
     */
    public static final class Scanned extends PaymentState {

        private final PaymentInfo transaction;

        private final CheckoutFlow operation;

        public final PaymentInfo getTransaction() {
            return this.transaction;
        }

        public final CheckoutFlow getOperation() {
            return this.operation;
        }

        public Scanned(PaymentInfo transaction, CheckoutFlow operation) {
            super("Scanned", null);
            this.transaction = transaction;
            this.operation = operation;
        }
    }

    /**
     * Has no getters, and onBackPressed and dismiss leave this state unchanged.
     */
    public static final class Authorizing extends PaymentState {

        private final PaymentInfo transaction;

        private final CheckoutFlow operation;

        public Authorizing(PaymentInfo transaction, CheckoutFlow operation) {
            super("Authorizing", null);
            this.transaction = transaction;
            this.operation = operation;
        }
    }

    /**
     * reversible is false when the state is first posted from a failed flow or a merchant cancel.
     * Back-press and dismiss repost a copy with the flag set to true, keeping the same transaction
     * and failure.
     */
    public static final class Failed extends PaymentState {

        private final boolean reversible;

        private final PaymentInfo transaction;

        private final PaymentError failure;

        public final boolean getReversible() {
            return this.reversible;
        }

        public final PaymentInfo getTransaction() {
            return this.transaction;
        }

        public final PaymentError getFailure() {
            return this.failure;
        }

        public Failed(boolean reversible, PaymentInfo transaction, PaymentError failure) {
            // The label includes the flag, for example Failed(false), so logs show which variant
            // is current.
            super("Failed(" + reversible + ')', null);
            this.reversible = reversible;
            this.transaction = transaction;
            this.failure = failure;
        }
    }

    /**
     * transaction has no getter here; only the result is exposed.
     */
    public static final class Completed extends PaymentState {

        private final PaymentInfo transaction;

        private final Transaction result;

        public final Transaction getResult() {
            return this.result;
        }

        public Completed(PaymentInfo transaction, Transaction result) {
            super("Completed", null);
            this.transaction = transaction;
            this.result = result;
        }
    }

    /**
     * Posted when the screen is cleared, when the reader reports an unmatched or unexpected state,
     * or when back is pressed before a payment runs.
     */
    public static final class Invalid extends PaymentState {

        public static final Invalid INSTANCE;

        private Invalid() {
            super("Invalid", null);
        }

        static {
            Invalid invalid = new Invalid();
            INSTANCE = invalid;
        }
    }
}
