package net.belrato;

public final class HttpStatus {
    public static final boolean isServerError(int code) {
        return isServerErrorRange(code);
    }

    private static boolean isServerErrorRange(int code) {
        // The lower bound is inclusive and the upper bound exclusive, so 600 does not count.
        return 500 <= code && code < 600;
    }
}
