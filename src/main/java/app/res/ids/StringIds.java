/*
 * Holds one compile-time int constant, stringResId, inlined wherever it is used.
 */
package app.res.ids;

public final class StringIds {
    public static final int stringResId = 2131296822;
}
