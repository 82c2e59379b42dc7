package app.payment;

import app.cardreader.ReaderEvent;
import java.util.UUID;

/**
 * Pairs a UUID with payment details. Both are stored as given, without null checks.
 */
public final class PaymentSessionResult implements ReaderEvent {
    private final UUID uuid;
    private final PaymentIdentifier details;

    public PaymentSessionResult(UUID uuid, PaymentIdentifier paymentIdentifier) {
        this.uuid = uuid;
        this.details = paymentIdentifier;
    }

    public final UUID getUuid() {
        return this.uuid;
    }

    public final PaymentIdentifier getDetails() {
        return this.details;
    }
}
