package app.cardreader;

import events.EventStream;

public interface CardReader {

    ValidationResult getConnection();
    CardPresence getPresence();
    EventStream getEvents();

    /**
     * Shared singleton; Companion has no members of its own.
     */
    public static final Companion companion = Companion.INSTANCE;

    public static final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {}
    }
}
