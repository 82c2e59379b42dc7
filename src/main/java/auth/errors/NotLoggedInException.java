package auth.errors;

/**
 * Exception emitted when the user is not logged in
 */
public final class NotLoggedInException extends Exception {
    /**
     * Checked exception with a fixed message and no cause or details.
     */
    public NotLoggedInException() {
        super("User not logged in");
    }
}
