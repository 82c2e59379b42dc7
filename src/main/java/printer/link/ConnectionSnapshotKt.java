/*
 * Helpers that build a new ConnectionSnapshot from an existing CardReader by replacing some of its
 * three parts and keeping the rest; the input reader is never changed. In each $default variant, a
 * set bit in the mask means "use the existing or default value" for one argument, so callers pass
 * placeholder values for masked arguments. Several methods are alternate names that forward
 * unchanged to copy$default, withConnection$default or create$default. Every path ends in a new
 * ConnectionSnapshot.
 */
package printer.link;

import app.cardreader.CardPresence;

import app.cardreader.CardReader;

import app.cardreader.ValidationResult;

import update.ReaderUpdateStatus;

import kotlin.NoWhenBranchMatchedException;

public final class ConnectionSnapshotKt {

    /**
     * The reader argument is not read: the result holds exactly the three passed values, so a
     * caller who wants to keep a part must pass it back in or use copy$default.
     */
    public static final CardReader copy(CardReader reader, CardPresence presence, ReaderUpdateStatus events, ValidationResult connection) {
        return new ConnectionSnapshot(presence, connection, events);
    }

    /**
     * Keeps presence and events and replaces the connection with
     * ValidationResult.FACTORY.of(active, value).
     */
    public static final CardReader withConnection(CardReader reader, boolean active, int value) {
        return new ConnectionSnapshot(reader.getPresence(), ValidationResult.FACTORY.of(active, value), reader.getEvents());
    }

    /**
     * Mask bits: 1 keeps the reader's presence, 2 its events, 4 its connection. For example, mask
     * 5 keeps presence and connection and takes only the given events.
     */
    public static CardReader copy$default(CardReader reader, CardPresence presence, ReaderUpdateStatus events, ValidationResult connection, int mask, Object marker) {
        return copy(reader, (mask & 1) != 0 ? reader.getPresence() : presence, (mask & 2) != 0 ? reader.getEvents() : events, (mask & 4) != 0 ? reader.getConnection() : connection);
    }

    /**
     * Mask bit 1 derives active from whether the current connection is Accepted, and bit 2 takes
     * its value through connectionValue, which gives -1 for Undetermined. With mask 3, a Rejected
     * connection holding value 7 is passed on as of(false, 7).
     */
    public static CardReader withConnection$default(CardReader reader, boolean active, int value, int mask, Object marker) {
        return withConnection(reader, (mask & 1) != 0 ? reader.getConnection() instanceof ValidationResult.Accepted : active, (mask & 2) != 0 ? connectionValue(reader.getConnection()) : value);
    }

    /** copy$default under the pinpad driver's name for an update status change. */
    public static CardReader update$default(CardReader reader, CardPresence presence, ReaderUpdateStatus events, ValidationResult connection, int mask, Object marker) {
        return copy$default(reader, presence, events, connection, mask, marker);
    }

    /** copy$default under the name the pinpad driver (app.card.session.ActionReducer) calls it by. */
    public static CardReader withReaderChange(CardReader reader, CardPresence presence, ReaderUpdateStatus events, ValidationResult connection, int mask, Object marker) {
        return copy$default(reader, presence, events, connection, mask, marker);
    }

    /** copy$default under the pinpad driver's name for new device details (the PIN tries of its info reply). */
    public static CardReader withDetails$default(CardReader reader, CardPresence presence, ReaderUpdateStatus events, ValidationResult connection, int mask, Object marker) {
        return copy$default(reader, presence, events, connection, mask, marker);
    }

    /** withConnection$default under the name the pinpad driver calls it by (whether the reader's events are on). */
    public static CardReader withEventsEnabled$default(CardReader reader, boolean enabled, int value, int mask, Object marker) {
        return withConnection$default(reader, enabled, value, mask, marker);
    }

    /** create$default under the name the pinpad driver calls it by. */
    public static CardReader createSnapshot(CardReader.Companion companion, CardPresence presence, ValidationResult connection, ReaderUpdateStatus events, int mask, Object marker) {
        return create$default(companion, presence, connection, events, mask, marker);
    }

    /**
     * Gives the same result as copy but needs no source reader; the companion only serves as the
     * receiver.
     */
    public static final CardReader create(CardReader.Companion companion, CardPresence presence, ValidationResult connection, ReaderUpdateStatus events) {
        return new ConnectionSnapshot(presence, connection, events);
    }

    /**
     * Mask bits here are 1 for presence (Unknown), 2 for connection (Undetermined) and 4 for
     * events (NoUpdate), so bits 2 and 4 are the reverse of copy$default's. Mask 7 gives a fully
     * blank snapshot.
     */
    public static CardReader create$default(CardReader.Companion companion, CardPresence presence, ValidationResult connection, ReaderUpdateStatus events, int mask, Object marker) {
        return create(companion, (mask & 1) != 0 ? CardPresence.Unknown : presence, (mask & 2) != 0 ? ValidationResult.Undetermined.INSTANCE : connection,
                (mask & 4) != 0 ? ReaderUpdateStatus.NoUpdate.INSTANCE : events);
    }

    // -1 when no connection value is known
    private static final int connectionValue(ValidationResult connection) {
        int value;
        if(connection instanceof ValidationResult.Rejected) {
            value = ((ValidationResult.Rejected)connection).getValue();
        } else if(connection instanceof ValidationResult.Accepted) {
            value = ((ValidationResult.Accepted)connection).getValue();
        } else {
            // A ValidationResult outside the three handled subtypes throws
            // NoWhenBranchMatchedException.
            if(!(connection instanceof ValidationResult.Undetermined)) {
                throw new NoWhenBranchMatchedException();
            }
            value = -1;
        }
        return value;
    }
}
