/*
 * A reader event that carries only a request UUID.
 */
package app.payment;

import app.cardreader.ReaderEvent;
import java.util.UUID;

public final class RequestId implements ReaderEvent {
    private final UUID uuid;

    public RequestId(UUID uuid) {
        this.uuid = uuid;
    }

    public final UUID getUuid() {
        return this.uuid;
    }
}
