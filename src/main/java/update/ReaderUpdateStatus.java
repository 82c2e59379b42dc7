package update;

/**
 * Where a reader's firmware update stands; a reader that is not updating holds NoUpdate.
 */
public interface ReaderUpdateStatus {

    /** A status of an update that has begun (preparing or sending its packets). */
    interface Progress extends ReaderUpdateStatus {
        /** In percent, from 0 to 100 (the share of the update's packets the reader has answered). */
        double getProgress();
    }

    final class NoUpdate implements ReaderUpdateStatus {
        public static final NoUpdate INSTANCE = new NoUpdate();

        private NoUpdate() {
        }

        @Override
        public String toString() {
            return "NoUpdate";
        }
    }
}
