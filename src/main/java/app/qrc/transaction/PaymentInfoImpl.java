/*
 * Holds the fields of a merchant payment, set once in the constructor and returned by the getters
 * unchanged.
 */
package app.qrc.transaction;

import java.util.Currency;
import java.util.UUID;
import payment.Order;

public final class PaymentInfoImpl implements MerchantPaymentInfo
{
    private final UUID id;
    private final Currency currency;
    private final Order paymentMethod;
    private final String merchantName;
    private final String merchantDisplayName;

    /**
     * The merchant name comes before the payment method in this parameter list, unlike the field
     * order, so positional calls must follow this order.
     */
    public PaymentInfoImpl(UUID id, Currency currency, String merchantName, Order paymentMethod, String merchantDisplayName)
    {
        this.id = id;
        this.currency = currency;
        this.merchantName = merchantName;
        this.paymentMethod = paymentMethod;
        this.merchantDisplayName = merchantDisplayName;
    }

    @Override
    public Order getPaymentMethod()
    {
        return paymentMethod;
    }

    @Override
    public Currency getCurrency()
    {
        return currency;
    }

    /**
     * Answers with merchantDisplayName, the last constructor argument.
     */
    @Override
    public String getMerchantName()
    {
        return merchantDisplayName;
    }

    @Override
    public UUID getId()
    {
        return id;
    }
}
