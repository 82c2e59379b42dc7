package app.payment;

/**
 * A payment state in which the reader is done with the card: the registries answer it on the
 * reader (CompletedMessageRegistry) or close its read timing (CardReaderRegistry).
 */
public interface CardResponse extends PaymentState {
    /** The registries' name for the transaction. */
    default CardTransactionId getTransactionId() {
        return getTransaction();
    }

    /** How the card was presented. */
    default CardData getCardData() {
        return CardData.of(getCardReader());
    }

    /**
     * Whether the transaction was cancelled: an approval already detached from the reader (isValid), the
     * one the reader completes at once (CompleteTransaction). The transaction's outcome is its tip, not this.
     */
    default boolean isCancelled() {
        return this instanceof PaymentState.Approval && ((PaymentState.Approval) this).isValid();
    }
}
