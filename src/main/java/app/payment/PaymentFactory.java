package app.payment;

import app.tipping.PaymentConfig;

/**
 * Builds the payment a session runs from the scheduled transaction and the payment configuration
 * that arrived for it: amount, card data, outcome and flags from the transaction, currency and
 * card profile from the configuration.
 */
final class PaymentFactory {
    private PaymentFactory() {
    }

    static PaymentTransaction create(TransactionResult result, PaymentConfig configuration) {
        // PaymentRequest keeps isApproved in its online slot, isOffline in contactless and
        // isOnline in forced (see its getters).
        return new PaymentRequest(result.getUuid(), result.getLimit(), configuration.getCurrency(), result.getData(),
                configuration, result.getOutcome(), null, result.isApproved(), CardPrompt.None, false,
                result.isOffline(), result.isOnline(), LimitKind.Unknown, result.getConfig());
    }
}
