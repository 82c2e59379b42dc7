/*
 * Holds the fixed integer id of the default style resource.
 */
package app.resources.ids;

public final class StyleRes {

    public static final int defaultStyle = 0x7f120273;
}
