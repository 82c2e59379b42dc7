/*
 * Checked exception that carries a string error code beside its message; the two-argument
 * constructor delegates with a null cause.
 */
package app.diagnostics;

public final class AppInfoException extends Exception {
    private final String errorCode;

    public AppInfoException(String errorCode, String message) {
        this(errorCode, message, null);
    }

    public final String getErrorCode() {
        return this.errorCode;
    }

    public AppInfoException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
