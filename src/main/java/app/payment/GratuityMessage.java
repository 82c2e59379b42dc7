package app.payment;

/**
 * The payment with the buyer's tip settled (amount and tip part), sent to the reader.
 */
public abstract class GratuityMessage extends ReaderMessage {

    private GratuityMessage() {
        super(null);
    }

    public static final class Select extends GratuityMessage {
        private final PaymentTransaction selection;

        public Select(PaymentTransaction selection) {
            this.selection = selection;
        }

        public final PaymentTransaction getSelection() {
            return this.selection;
        }
    }
}
