/*
 * Links payment methods, reader models and payment configs to transactions. modelToReaderName
 * picks a reader name from the payment method's ordinal once the model is supported. buildRequest
 * turns a TransactionResult and a PaymentConfig into a new PaymentRequest.
 */
package app.payment;

import app.cardreader.MirivoModel;
import app.tipping.PaymentConfig;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class ReaderSupport {
    /**
     * Only the three Mirivo models are supported; any other model throws IllegalArgumentException.
     */
    public static final String modelToReaderName(PaymentMethod paymentMethod, MirivoModel mirivoModel) {
        String str;
        switch (mirivoModel) {
            case MirivoV2:
            case MirivoV1:
            case MirivoTouchV1:
                // Ordinal 0 (Chip) maps to mirivo/chip, 1 (Swipe) to mirivo/swipe and 2
                // (Contactless) to mirivo/contactless. The supported model does not affect the
                // name, and reordering PaymentMethod changes the mapping.
                int ordinal = paymentMethod.ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal == 2) {
                            str = "mirivo/contactless";
                        } else {
                            throw new NoWhenBranchMatchedException();
                        }
                    } else {
                        str = "mirivo/swipe";
                    }
                } else {
                    str = "mirivo/chip";
                }
                return str;
            default:
                throw new IllegalArgumentException(Intrinsics.stringPlus("Unsupported reader model ", mirivoModel));
        }
    }

    public static final PaymentTransaction buildRequest(TransactionResult transactionResult, PaymentConfig paymentConfig) {
        TransactionOutcome transactionOutcome;
        PaymentConfig.GratuityConfig gratuity = paymentConfig.getGratuity();
        boolean roundsUp = false;
        if (gratuity != null && gratuity.isRoundsUp()) {
            roundsUp = true;
        }
        // The outcome changes only when the gratuity config rounds up and gratuity is enabled: a
        // PendingOutcome then becomes CancelledOutcome, and any other outcome is kept. If roundsUp
        // is true, the gratuity config is known to be non-null here.
        if (!roundsUp || !paymentConfig.getGratuity().isGratuityEnabled()) {
            transactionOutcome = transactionResult.getOutcome();
        } else {
            transactionOutcome = transactionResult.getOutcome() instanceof TransactionOutcome.PendingOutcome ? TransactionOutcome.CancelledOutcome.INSTANCE : transactionResult.getOutcome();
        }
        // Mask 768 makes the prompt None and offline false whatever is passed. Bit 2048 is clear,
        // so forced takes isOnline, contactless takes isOffline and online takes isApproved, and
        // the new request's getters report the same three values as the result. The installment
        // starts null and the limit kind Unknown.
        return new PaymentRequest(transactionResult.getUuid(), transactionResult.getLimit(), paymentConfig.getCurrency(), transactionResult.getData(), paymentConfig, transactionOutcome, null, transactionResult.isApproved(), null, false, transactionResult.isOffline(), transactionResult.isOnline(), LimitKind.Unknown, transactionResult.getConfig(), 768, null);
    }
}
