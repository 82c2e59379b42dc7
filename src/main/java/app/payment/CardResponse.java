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

    /** Whether the transaction was cancelled. */
    default boolean isCancelled() {
        return getTransaction().getOutcome() instanceof TransactionOutcome.CancelledOutcome;
    }
}
