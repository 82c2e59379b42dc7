/*
 * Holds one compile-time int constant, colorResId, inlined wherever it is used.
 */
package app.res.ids;

public final class ColorIds {
    public static final int colorResId = 2130903963;
}
