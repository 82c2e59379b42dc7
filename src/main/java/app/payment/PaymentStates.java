package app.payment;

/**
 * Payment states grouped by what the reader's registries do with them.
 */
public final class PaymentStates {

    private PaymentStates() {
    }

    /**
     * A state that makes ReaderRegistry3's session schedule a delayed ping for its transaction.
     */
    public interface Event extends PaymentState {
    }
}
