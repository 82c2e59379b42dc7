/*
 * Two compile-time int constants; any change reaches callers only when they are recompiled.
 */
package app.resourceids;

public final class LayoutIds {

    public static final int firstId = 2131493145;
    public static final int secondId = 2131493147;

}
