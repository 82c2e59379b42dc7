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
}
