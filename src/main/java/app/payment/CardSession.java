package app.payment;

import java.util.UUID;

/**
 * The payment a card event belongs to, as the card event reporter reads it (TransactionResult
 * implements it).
 */
public interface CardSession {
    UUID getUuid();

    PaymentExtras getData();

    long getLimit();
}
