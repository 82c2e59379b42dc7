package app.payment;

/**
 * Signal that CompletedMessageRegistry answers with a delayed completion command.
 */
public interface ReaderCompletionEvent extends CardSignal {
    /** CompletedMessageRegistry's name for the transaction. */
    default CardTransactionId getTransactionId() {
        return getTransaction();
    }
}
