package app.decoder;

/**
 * The text of one decoded chunk, the position after it and, when the chunk ended on a separator
 * followed by a lone digit, that digit (it starts the next chunk).
 */
final class PaymentRequest {

    private final int newPosition;
    private final String text;
    private final int remainingValue;
    private final boolean remaining;

    PaymentRequest(int newPosition, String text) {
        this.newPosition = newPosition;
        this.text = text;
        this.remainingValue = 0;
        this.remaining = false;
    }

    PaymentRequest(int newPosition, String text, int remainingValue) {
        this.newPosition = newPosition;
        this.text = text;
        this.remainingValue = remainingValue;
        this.remaining = true;
    }

    int getNewPosition() {
        return newPosition;
    }

    String getText() {
        return text;
    }

    boolean hasRemaining() {
        return remaining;
    }

    int getRemainingValue() {
        return remainingValue;
    }
}
