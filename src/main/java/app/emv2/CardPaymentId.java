/*
 * Wraps the card payment UUID string that CardPaymentIdParser reads from a response.
 */
package app.emv2;

public final class CardPaymentId {
    private final String value;

    public final String getValue() {
        return this.value;
    }

    public CardPaymentId(String value) {
        this.value = value;
    }
}
