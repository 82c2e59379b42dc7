package auth.errors;

/**
 * Checked exception, so callers must catch it or declare it.
 */
public final class CancelledLoginException extends Exception {
    /**
     * Exception emitted when the user has cancelled the login prematurely
     */
    public CancelledLoginException() {
        // Fixed message; this exception carries no cause or details.
        super("User cancelled login prematurely");
    }
}
