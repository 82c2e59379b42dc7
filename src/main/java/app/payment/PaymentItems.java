/*
 * Reader event carrying a UUID, a list of reader commands and a ReaderCommand status, all fixed at
 * construction.
 */
package app.payment;

import app.cardreader.Command;
import app.cardreader.ReaderEvent;
import java.util.List;
import java.util.UUID;

public final class PaymentItems implements ReaderEvent {
    private final UUID uuid;
    private final List<Command> items;
    private final ReaderCommand status;

    public PaymentItems(UUID uuid, List<? extends Command> list, ReaderCommand status) {
        this.uuid = uuid;
        // The unchecked cast only widens the element type; the caller's list object itself is
        // stored and later returned by getItems.
        this.items = (List<Command>) list;
        this.status = status;
    }

    public final List<Command> getItems() {
        return this.items;
    }

    public final UUID getUuid() {
        return this.uuid;
    }

    public final ReaderCommand getStatus() {
        return status;
    }
}
