/*
 * Adds the merchant name shown for a payment to the payment info.
 */
package app.qrc.transaction;

public interface MerchantPaymentInfo extends PaymentInfo
{

    String getMerchantName();
}
