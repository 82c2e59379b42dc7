/*
 * Pairs a payment error with the UUID of its session and delivers it as a card-reader event; both
 * fields are set only in the constructor.
 */
package app.payment;

import app.cardreader.ReaderEvent;

import java.util.UUID;

public final class IdentifiedPayload implements ReaderEvent {
    private final UUID sessionId;

    private final PaymentError payload;

    public IdentifiedPayload(UUID sessionId, PaymentError payload) {
        this.sessionId = sessionId;
        this.payload = payload;
    }

    public final UUID getSessionId() {
        return this.sessionId;
    }

    public final PaymentError getPayload() {
        return this.payload;
    }
}
