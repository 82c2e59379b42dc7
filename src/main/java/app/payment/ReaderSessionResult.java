/*
 * An immutable ReaderEvent pairing a session UUID with a PaymentError outcome. Both values are
 * stored exactly as given.
 */
package app.payment;

import app.cardreader.ReaderEvent;
import java.util.UUID;

public final class ReaderSessionResult implements ReaderEvent {
    private final PaymentError outcome;
    private final UUID sessionId;

    public ReaderSessionResult(UUID uuid, PaymentError paymentReason) {
        this.sessionId = uuid;
        this.outcome = paymentReason;
    }

    public final UUID getSessionId() {
        return this.sessionId;
    }

    public final PaymentError getOutcome() {
        return this.outcome;
    }
}
