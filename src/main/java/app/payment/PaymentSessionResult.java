/*
 * Reader event pairing a UUID with the PaymentSessionDetails passed in as paymentIdentifier, both
 * stored as given and only read back.
 */
package app.payment;

import app.cardreader.ReaderEvent;
import java.util.UUID;

public final class PaymentSessionResult implements ReaderEvent {
    private final UUID uuid;
    private final PaymentSessionDetails details;

    public PaymentSessionResult(UUID uuid, PaymentSessionDetails paymentIdentifier) {
        this.uuid = uuid;
        this.details = paymentIdentifier;
    }

    public final UUID getUuid() {
        return this.uuid;
    }

    public final PaymentSessionDetails getDetails() {
        return this.details;
    }
}
