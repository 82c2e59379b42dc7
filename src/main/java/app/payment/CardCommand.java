package app.payment;

/**
 * Payment states in which the reader runs the backend's card commands.
 */
public final class CardCommand {

    private CardCommand() {
    }

    /**
     * A read step: it holds the command of the PIN step it follows.
     */
    public interface ReadCommand extends PaymentState {
        ReaderCommand getPinDetails();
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
}
