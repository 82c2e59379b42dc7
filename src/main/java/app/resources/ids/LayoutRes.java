/*
 * Holds the fixed integer id of one dialog layout resource.
 */
package app.resources.ids;

public final class LayoutRes {

    public static final int dialogLayout = 0x7f0d000c;
}
