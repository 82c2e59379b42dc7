/*
 * Reader event carrying a request id and the PaymentError for that request; both are fixed at
 * construction and exposed by getters.
 */
package app.payment;

import app.cardreader.ReaderEvent;
import java.util.UUID;

public final class GratuityResult implements ReaderEvent {
    private final UUID requestId;
    private final PaymentError reason;

    public GratuityResult(UUID requestId, PaymentError reason) {
        this.requestId = requestId;
        this.reason = reason;
    }

    public final PaymentError getReason() {
        return this.reason;
    }

    public final UUID getRequestId() {
        return this.requestId;
    }
}
