package payment;

import app.cardreader.ReaderEvent;
import java.util.UUID;

/** A reversal of a transaction asked for, with its reason; the V2 driver routes it. */
public abstract class ReversalEvent implements ReaderEvent {

    private ReversalEvent() {
    }

    public static final class Requested extends ReversalEvent {
        private final UUID transactionId;
        private final String reason;

        public Requested(UUID transactionId, String reason) {
            this.transactionId = transactionId;
            this.reason = reason;
        }

        public final UUID getTransactionId() {
            return transactionId;
        }

        public final String getReason() {
            return reason;
        }
    }
}
