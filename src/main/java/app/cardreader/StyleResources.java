/*
 * Holds one style resource identifier, assigned in the static initializer.
 */
package app.cardreader;

public final class StyleResources {
    public static final int THEME;
    static {
        THEME=2132082689;
    }
}
