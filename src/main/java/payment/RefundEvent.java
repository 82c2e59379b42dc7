package payment;

import app.cardreader.ReaderEvent;
import java.util.UUID;

/** A refund of an amount asked for a transaction; the V2 driver routes it. */
public abstract class RefundEvent implements ReaderEvent {

    private RefundEvent() {
    }

    public static final class Requested extends RefundEvent {
        private final UUID transactionId;
        private final long amount;

        public Requested(UUID transactionId, long amount) {
            this.transactionId = transactionId;
            this.amount = amount;
        }

        public final UUID getTransactionId() {
            return transactionId;
        }

        public final long getAmount() {
            return amount;
        }
    }
}
