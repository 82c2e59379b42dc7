package app.payment;

import java.util.UUID;

/**
 * A card transaction as the reader's analytics reporters read it (PaymentTransaction is the one
 * kind): the payment session id, the caller's reference and the amount.
 */
public interface CardTransactionId {
    UUID getUuid();

    UUID getPaymentSessionId();

    PaymentReference getReference();

    long getAmount();
}
