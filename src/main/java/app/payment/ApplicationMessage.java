package app.payment;

import java.util.UUID;

/**
 * The card application the buyer chose, by its id, for the payment it names.
 */
public abstract class ApplicationMessage extends ReaderMessage {

    private ApplicationMessage() {
        super(null);
    }

    public static final class Select extends ApplicationMessage {
        private final UUID paymentId;
        private final int applicationId;

        public Select(UUID paymentId, int applicationId) {
            this.paymentId = paymentId;
            this.applicationId = applicationId;
        }

        public final UUID getPaymentId() {
            return this.paymentId;
        }

        public final int getApplicationId() {
            return this.applicationId;
        }
    }
}
