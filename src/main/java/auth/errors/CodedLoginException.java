package auth.errors;

/**
 * Login exception carrying an error code alongside its message.
 */
public final class CodedLoginException extends RuntimeException {

    private final int code;
    private final String message;

    public CodedLoginException(final int code, final String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    /** The status code the backend answered with. */
    public int getCode() {
        return code;
    }

    /**
     * Returns the message given at construction, the same value passed to the superclass.
     */
    @Override
    public String getMessage() {
        return message;
    }

}
