package app.payment;

import java.util.UUID;

/**
 * Result of a transaction: outcome, amount limit, extras, identifier and flags.
 */
public abstract class TransactionResult implements CardSession {
    /**
     * Shared factory; the constructor argument is ignored.
     */
    public static final TransactionResultFactory factory = new TransactionResultFactory(null);

    public abstract AccessibilityState getConfig();

    public abstract long getLimit();

    public abstract TransactionOutcome getOutcome();

    public abstract UUID getUuid();

    public abstract PaymentExtras getData();

    public abstract boolean isOnline();

    public abstract boolean isApproved();

    public abstract boolean isOffline();

    /** The amount asked for (the limit the result carries). */
    public long getAmount() {
        return getLimit();
    }

    /**
     * Whether the payment may go on without a signed-in user: the offline flag of the scheduled
     * transaction.
     */
    public boolean isAuthenticationOptional() {
        return isOffline();
    }

    public static final class TransactionResultFactory {

        private TransactionResultFactory() {
        }

        /**
         * The marker is ignored; this only delegates to the private constructor.
         */
        public TransactionResultFactory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Passes every value through unchanged, in the same order as the DefaultTransactionResult
         * constructor.
         */
        public final TransactionResult create(UUID id, long limit, PaymentExtras data, TransactionOutcome outcome, boolean isOnline, boolean isOffline, boolean isApproved, AccessibilityState config) {
            return new DefaultTransactionResult(id, limit, data, outcome, isOnline, isOffline, isApproved, config);
        }

        /** TransactionsManagerImpl's call: the request's references are PaymentExtras (CardInfo's one kind). */
        public final TransactionResult create(UUID id, long limit, CardInfo data, TransactionOutcome outcome, boolean isOnline, boolean isOffline, boolean isApproved, AccessibilityState config) {
            return create(id, limit, (PaymentExtras) data, outcome, isOnline, isOffline, isApproved, config);
        }
    }
}
