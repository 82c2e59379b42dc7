/*
 * Immutable holder of one string, set at construction and returned by getValue.
 */
package app.payment;

public final class Reference2 {

    private final String value;

    public Reference2(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
