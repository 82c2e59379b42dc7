/*
 * Immutable holder for one string value, fixed at construction.
 */
package payment.transaction;

public final class Token {
    private final String value;

    public Token(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
