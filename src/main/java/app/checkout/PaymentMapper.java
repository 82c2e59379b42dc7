/*
 * Converts payment-layer values into checkout types with stateless static methods.
 * createTransaction turns a Transaction and a user id into a TransactionRequest and uses toVendor
 * to pick the provider from the transaction's type string. toAction maps each PaymentError subtype
 * to a QrcPaymentFailureReason.
 */
package app.checkout;

import app.payment.provider.PaymentProvider;
import app.qrc.transaction.PaymentError;
import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;
import payment.Transaction;

public final class PaymentMapper {
    public static final TransactionRequest createTransaction(Transaction params, String userId) {
        Transaction.TransactionDetails order = params.getDetails();
        // Each read of getDetails() has its own null check. The details' transaction id fills both
        // the fourth and the fifth TransactionRequest arguments, and both are null when there are
        // no details.
        String transactionId = order == null ? null : order.getTransactionId();
        Transaction.TransactionDetails order2 = params.getDetails();
        return new TransactionRequest(toVendor(params.getType()), params.getAmount(), userId, transactionId, order2 != null ? order2.getTransactionId() : null);
    }

    /**
     * Subtypes are checked in order with instanceof. BackendError, NotAuthenticated,
     * ProductWithoutDescription and TechnicalError all become TechnicalError, and the two limit
     * errors carry their getLimit() value across.
     */
    public static final QrcPaymentFailureReason toAction(PaymentError code) {
        if (code instanceof PaymentError.ActivationNotCompleted) {
            return new QrcPaymentFailureReason.ActivationNotCompleted();
        }
        if (code instanceof PaymentError.BackendError) {
            return new QrcPaymentFailureReason.TechnicalError();
        }
        // Buyer and merchant cancellations are not mapped: passing either one throws
        // AssertionError, so callers must handle them before calling.
        if (code instanceof PaymentError.CancelledByBuyer) {
            throw new AssertionError("Should not happen");
        }
        if (code instanceof PaymentError.CancelledByMerchant) {
            throw new AssertionError("Should not happen");
        }
        if (code instanceof PaymentError.LocationFetchFailed) {
            return new QrcPaymentFailureReason.LocationFetchFailed();
        }
        if (code instanceof PaymentError.NetworkError) {
            return new QrcPaymentFailureReason.NetworkError();
        }
        if (code instanceof PaymentError.NotAuthenticated) {
            return new QrcPaymentFailureReason.TechnicalError();
        }
        if (code instanceof PaymentError.ProductWithoutDescription) {
            return new QrcPaymentFailureReason.TechnicalError();
        }
        if (code instanceof PaymentError.TechnicalError) {
            return new QrcPaymentFailureReason.TechnicalError();
        }
        if (code instanceof PaymentError.Timeout) {
            return new QrcPaymentFailureReason.Timeout();
        }
        if (code instanceof PaymentError.FeatureNotEnabled) {
            return new QrcPaymentFailureReason.FeatureNotEnabled();
        }
        // SellerDataError skips this block and returns at the end; only the two limit errors are
        // tested inside it.
        if (!(code instanceof PaymentError.SellerDataError)) {
            if (code instanceof PaymentError.AboveMaximum) {
                return new QrcPaymentFailureReason.AboveMaximum(((PaymentError.AboveMaximum) code).getLimit());
            }
            if (code instanceof PaymentError.BelowMinimum) {
                return new QrcPaymentFailureReason.BelowMinimum(((PaymentError.BelowMinimum) code).getLimit());
            }
            // Any other value throws NoWhenBranchMatchedException, and so does null, because every
            // instanceof test fails on null.
            throw new NoWhenBranchMatchedException();
        }
        return new QrcPaymentFailureReason.SellerDataError();
    }

    /**
     * The match ignores case, so "venmo" or "Venmo" gives Venmo; any other string, including null,
     * gives PayPal.
     */
    public static final PaymentProvider toVendor(String str) {
        return StringsKt.equals(str, "VENMO", true) ? PaymentProvider.Venmo : PaymentProvider.PayPal;
    }
}
