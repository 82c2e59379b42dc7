/*
 * Immutable CardReader value that holds card presence, validation result and reader update status,
 * each returned unchanged by its getter. ConnectionSnapshotKt builds and copies these snapshots.
 */
package printer.link;

import app.cardreader.CardPresence;

import app.cardreader.CardReader;

import app.cardreader.ValidationResult;

import update.ReaderUpdateStatus;

public final class ConnectionSnapshot implements CardReader {

    private final CardPresence status;
    private final ValidationResult state;
    private final ReaderUpdateStatus info;

    /**
     * Parameter order is presence, connection, events, which differs from the presence, events,
     * connection order of ConnectionSnapshotKt.copy.
     */
    public ConnectionSnapshot(CardPresence presence, ValidationResult connection, ReaderUpdateStatus events) {
        this.status = presence;
        this.state = connection;
        this.info = events;
    }

    @Override
    public ValidationResult getConnection() {
        return this.state;
    }

    @Override
    public ReaderUpdateStatus getEvents() {
        return this.info;
    }

    @Override
    public CardPresence getPresence() {
        return this.status;
    }
}
