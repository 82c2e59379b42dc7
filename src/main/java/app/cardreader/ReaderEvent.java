/*
 * Marker type for events sent to a reader; NoEvent is a stateless singleton.
 */
package app.cardreader;

public interface ReaderEvent {

    final class NoEvent implements ReaderEvent {
        public static final NoEvent INSTANCE = new NoEvent();

        private NoEvent() {
        }
    }
}
