/*
 * Two compile-time int constants, inlined into each caller at compile time.
 */
package app.resourceids;

public final class StyleIds {

    public static final int firstId = 2131820572;
    public static final int secondId = 2131820573;

}
