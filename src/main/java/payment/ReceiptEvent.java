package payment;

import app.cardreader.ReaderEvent;
import java.util.UUID;

/** A receipt asked for (to a target) or skipped for a finished transaction; the V2 driver routes it. */
public abstract class ReceiptEvent implements ReaderEvent {

    private final UUID transactionId;

    private ReceiptEvent(UUID transactionId) {
        this.transactionId = transactionId;
    }

    public final UUID getTransactionId() {
        return transactionId;
    }

    public static final class Requested extends ReceiptEvent {
        private final String target;

        public Requested(UUID transactionId, String target) {
            super(transactionId);
            this.target = target;
        }

        public final String getTarget() {
            return target;
        }
    }

    public static final class Skipped extends ReceiptEvent {
        public Skipped(UUID transactionId) {
            super(transactionId);
        }
    }
}
