/*
 * Converts RefundDetails into a TransactionRecord, the type that QrcPaymentResult.Completed
 * parcels.
 */
package payment.qrc;

import app.refund.RefundDetails;

import app.checkout.PaymentMapper;

public final class TransactionMapperKt {

    public static final TransactionRecord toRecord(RefundDetails details) {
        // Only the payment type is mapped, through PaymentMapper.toVendor; the amounts,
        // description and reference are copied across as they are.
        return new TransactionRecord(
                PaymentMapper.toVendor(details.getType()),
                details.getAmount(),
                details.getTransactionAmount(),
                details.getDescription(),
                details.getReference());
    }
}
