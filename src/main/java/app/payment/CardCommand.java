package app.payment;

/**
 * A payment state in which the reader runs a step of the card's commands; the nested types are
 * the steps the reader's registries and reporters tell apart.
 */
public interface CardCommand extends PaymentState {

    /** The registries' name for the transaction. */
    default PaymentTransaction getResult() {
        return getTransaction();
    }

    /** The card registries' name for the transaction. */
    default CardTransactionId getTransactionId() {
        return getTransaction();
    }

    /**
     * A read step: it holds the command of the PIN step it follows.
     */
    public interface ReadCommand extends PaymentState {
        ReaderCommand getPinDetails();

        /** CardReaderRegistry's name for the transaction. */
        default CardTransactionId getTransactionId() {
            return getTransaction();
        }

        /** How the card was presented. */
        default CardData getCardData() {
            return CardData.of(getCardReader());
        }
    }

    /**
     * The PIN step: PinEntranceAnalyticsReporter reads the card's presence from the reader.
     */
    public interface PinCommand extends PinEntryEvent {
        @Override
        PaymentTransaction getTransaction();

        /** The reader's card status (its presence). */
        default app.cardreader.CardReader getCardState() {
            return getCardReader();
        }
    }

    /** A step that waits on the cardholder's choice (ReaderEventSink: the installments timeout). */
    public interface NotifyCommand extends CardCommand {
    }

    /** The authorisation step. */
    public interface AuthorizeCommand extends CardCommand {
    }

    /** The card's SCA challenge was answered (ScaAnalyticsReporter: Completed when the prompt asked for one). */
    public interface ChallengeStarted extends CardCommand {
    }

    /** The card step failed with an error (ScaAnalyticsReporter: Failed). */
    public interface ApplicationSelectCommand extends CardCommand {
        PaymentError getError();

        /** CardReaderRegistry's name for the error. */
        default PaymentError getReason() {
            return getError();
        }
    }
}
