package app.payment;

import java.util.UUID;

/**
 * The buyer's installment choice, sent to the reader for the payment it names.
 */
public abstract class InstallmentMessage extends ReaderMessage {

    private InstallmentMessage() {
        super(null);
    }

    public static final class Select extends InstallmentMessage {
        private final UUID paymentId;
        private final InstallmentOption option;

        public Select(UUID paymentId, InstallmentOption option) {
            this.paymentId = paymentId;
            this.option = option;
        }

        public final UUID getPaymentId() {
            return this.paymentId;
        }

        public final InstallmentOption getOption() {
            return this.option;
        }
    }
}
