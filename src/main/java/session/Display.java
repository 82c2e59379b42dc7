package session;

import app.cardreader.ReaderEvent;

/** What the reader's display is asked to do. */
public final class Display {

    private Display() {
    }

    public abstract static class Event implements ReaderEvent {

        private Event() {
        }

        /** Show this message on the reader. */
        public static final class Show extends Event {
            private final String message;

            public Show(String message) {
                this.message = message;
            }

            public final String getMessage() {
                return message;
            }
        }
    }
}
