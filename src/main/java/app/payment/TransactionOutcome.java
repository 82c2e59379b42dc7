/*
 * Models three transaction outcomes: two stateless singletons, Pending and Cancelled, compared by
 * identity or type, and AmountOutcome, which carries a long amount. Each nested subclass calls the
 * public marker constructor with null, which ignores the argument and runs the private one.
 */
package app.payment;

/**
 * Possible outcomes of a transaction.
 */
public abstract class TransactionOutcome {
    private TransactionOutcome() {
    }

    public TransactionOutcome(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }

    public static final class PendingOutcome extends TransactionOutcome {

        public static final PendingOutcome INSTANCE = new PendingOutcome();

        private PendingOutcome() {
            super(null);
        }
    }

    public static final class CancelledOutcome extends TransactionOutcome {

        public static final CancelledOutcome INSTANCE = new CancelledOutcome();

        private CancelledOutcome() {
            super(null);
        }
    }

    public static final class AmountOutcome extends TransactionOutcome {

        private final long amount;

        public AmountOutcome(long amount) {
            super(null);
            this.amount = amount;
        }

        public final long getAmount() {
            return amount;
        }
    }
}
