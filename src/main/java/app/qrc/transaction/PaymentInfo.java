/*
 * Describes a payment by its id, its currency and an Order-typed payment method.
 */
package app.qrc.transaction;

import java.util.Currency;
import java.util.UUID;
import payment.Order;

public interface PaymentInfo
{
    UUID getId();

    Currency getCurrency();

    Order getPaymentMethod();
}
