package app.decoder;

/**
 * Two digits read by the numeric mode, and the position after them. The value 10 stands for the
 * separator (FNC1) instead of a digit.
 */
final class DecodedPair {

    static final int SEPARATOR = 10;

    private final int newPosition;
    private final int firstDigit;
    private final int secondDigit;

    DecodedPair(int newPosition, int firstDigit, int secondDigit) {
        this.newPosition = newPosition;
        this.firstDigit = firstDigit;
        this.secondDigit = secondDigit;
    }

    int getNewPosition() {
        return newPosition;
    }

    int getFirstDigit() {
        return firstDigit;
    }

    int getSecondDigit() {
        return secondDigit;
    }

    boolean isFirstSeparator() {
        return firstDigit == SEPARATOR;
    }

    boolean isSecondSeparator() {
        return secondDigit == SEPARATOR;
    }
}
