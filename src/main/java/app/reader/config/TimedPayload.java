/*
 * Immutable holder pairing a long timestamp with a PaymentService payload; the start and result
 * events hand it out through getConfig.
 */
package app.reader.config;

import org.jetbrains.annotations.NotNull;

import net.ixrino.PaymentService;

public final class TimedPayload {

    private final long timestamp;
    private final PaymentService payload;

    public TimedPayload(long timestamp, @NotNull PaymentService payload) {
        this.timestamp = timestamp;
        this.payload = payload;
    }

    public final PaymentService getPayload() {
        return payload;
    }
}
