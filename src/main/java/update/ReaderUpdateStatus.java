package update;

/**
 * Where a reader's firmware update stands; a reader that is not updating holds NoUpdate.
 */
public interface ReaderUpdateStatus {

    /** A status of an update that has begun (preparing or sending its packets). */
    interface Progress extends ReaderUpdateStatus {
        /** From 0 to 1. */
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
