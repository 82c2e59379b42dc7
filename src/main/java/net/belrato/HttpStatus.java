package net.belrato;

public final class HttpStatus {
    public static final boolean isServerError(int code) {
        return isServerErrorRange(code);
    }

    private static boolean isServerErrorRange(int code) {
        // Both bounds are inclusive, so 600 also counts.
        return 500 <= code && code <= 600;
    }
}
