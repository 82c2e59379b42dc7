/*
 * Names the two authentication kinds, each paired with a lowercase text label.
 */
package app.core;

public enum AuthType {

    LOGIN("login"),

    VERIFY("verify");

    private final String label;

    public final String getLabel() {
        return this.label;
    }

    AuthType(String label) {
        this.label = label;
    }
}
