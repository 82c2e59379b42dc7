package app.cardreader;

import update.ReaderUpdateStatus;

public interface CardReader {

    ValidationResult getConnection();
    CardPresence getPresence();
    ReaderUpdateStatus getEvents();

    /** The pinpad driver's name for the reader's update status (its events). */
    default ReaderUpdateStatus getUpdateStatus() {
        return getEvents();
    }

    /** The payment session's name for the card presence. */
    default CardPresence getCardPresence() {
        return getPresence();
    }

    /**
     * Shared singleton; Companion has no members of its own.
     */
    public static final Companion companion = Companion.INSTANCE;

    /** The companion under the name the pinpad driver hands it on by. */
    Companion INSTANCE = Companion.INSTANCE;

    public static final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {}
    }
}
