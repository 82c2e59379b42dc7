package app.payment;

/**
 * Payment states of a card that the reader has finished with.
 */
public final class ReaderStates {

    private ReaderStates() {
    }

    /**
     * A state after the card was read: the PIN step's command and the backend's session details.
     */
    public interface CardState extends PaymentState {
        ReaderCommand getPinDetails();

        PaymentSessionDetails getSessionDetails();

        /** ReaderRegistry2's name for the transaction. */
        default PaymentTransaction getReference() {
            return getTransaction();
        }

        /** The reader's card status (its presence). */
        default app.cardreader.CardReader getStatus() {
            return getCardReader();
        }
    }

    /**
     * A state of a transaction whose account the reader is done with: ReaderRegistry3 shows the
     * thank-you message for it.
     */
    public interface TransactionState extends PaymentState {
    }

    /**
     * The reader is back where no payment step runs: a pending installments timeout ends.
     */
    public interface Reset extends PaymentState {
    }

    /**
     * The transaction failed on the reader (PaymentState.Errored, e.g. declined): ReaderTimeoutRegistry has
     * the payment-canceled message shown for it, and a pending installments timeout ends.
     */
    public interface ApplicationSelectCommand extends PaymentState {
        /** ReaderTimeoutRegistry's name for the transaction. */
        default PaymentTransaction getReference() {
            return getTransaction();
        }
    }
}
