/*
 * Holds a single compiled Android resource id constant, assigned once when the class initializes.
 */
package printer.link;

public final class ResourceIds {

    public static final int messageRes;

    static {
        messageRes = 2131167493;
    }
}
