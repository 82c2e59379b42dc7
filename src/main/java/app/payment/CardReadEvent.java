package app.payment;

import app.cardreader.CardReader;

/**
 * A payment state in which the card was read and the PIN goes online: OnlinePinAnalyticsRegistry
 * reports it with the card's presence (its entry mode).
 */
public interface CardReadEvent extends PaymentState {
    /** The reporter's name for the transaction. */
    default CardTransactionId getTransactionId() {
        return getTransaction();
    }

    /** The reader's card status, read for its presence. */
    default CardReader getReading() {
        return getCardReader();
    }
}
