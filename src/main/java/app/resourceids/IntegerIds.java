/*
 * Two compile-time int constants that callers inline when they compile.
 */
package app.resourceids;

public final class IntegerIds {

    public static final int firstId = 2131034405;
    public static final int secondId = 2131034406;

}
