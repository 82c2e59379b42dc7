/*
 * Immutable carrier of one transaction result: the constructor stores eight values and each
 * override returns its value unchanged, so TransactionResult.getAmount and
 * isAuthenticationOptional read the limit and the offline flag from here. Instances come from
 * TransactionResult.factory.create.
 */
package app.payment;

import java.util.UUID;

public final class DefaultTransactionResult extends TransactionResult {
    private final UUID _uuid;
    private final long limit;
    private final PaymentExtras _data;
    private final TransactionOutcome _outcome;
    /**
     * online and offline are separate flags, never derived from each other, and nothing here
     * checks that at most one of them is set.
     */
    private final boolean online;
    private final boolean offline;
    private final boolean approved;
    private final AccessibilityState config;

    /**
     * Arguments are stored as given, with no null checks, in the order the factory passes them.
     */
    public DefaultTransactionResult(UUID uuid, long limit, PaymentExtras data, TransactionOutcome outcome, boolean isOnline, boolean isOffline, boolean isApproved, AccessibilityState config) {
        this._uuid = uuid;
        this.limit = limit;
        this._data = data;
        this._outcome = outcome;
        this.online = isOnline;
        this.offline = isOffline;
        this.approved = isApproved;
        this.config = config;
    }

    @Override
    public AccessibilityState getConfig() {
        return config;
    }

    @Override
    public long getLimit() {
        return limit;
    }

    @Override
    public TransactionOutcome getOutcome() {
        return this._outcome;
    }

    @Override
    public UUID getUuid() {
        return this._uuid;
    }

    @Override
    public PaymentExtras getData() {
        return this._data;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isApproved() {
        return approved;
    }

    @Override
    public boolean isOffline() {
        return offline;
    }
}
