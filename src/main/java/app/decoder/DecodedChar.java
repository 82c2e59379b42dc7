package app.decoder;

/**
 * One character read by the alphanumeric or ISO/IEC 646 mode, and the position after it. '$' is
 * the separator (FNC1), which ends a chunk.
 */
final class DecodedChar {

    static final char SEPARATOR = '$';

    private final int newPosition;
    private final char value;

    DecodedChar(int newPosition, char value) {
        this.newPosition = newPosition;
        this.value = value;
    }

    int getNewPosition() {
        return newPosition;
    }

    char getValue() {
        return value;
    }

    boolean isSeparator() {
        return value == SEPARATOR;
    }
}
