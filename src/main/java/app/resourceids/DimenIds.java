/*
 * Compile-time int constants. Callers inline these values, so changing one needs those callers
 * recompiled.
 */
package app.resourceids;

public final class DimenIds {
    public static final int firstId = 2131166847;
    public static final int secondId = 2131166920;

    public static final int thirdId = 2131167292;

    public static final int fourthId = 2131167529;
}
