/*
 * Integer resource ids for icons: the readers pulse animator comes from R, while two more ids are
 * literals set in the static block.
 */
package resources;

public final class IconIds {
    /** Readers screens. */
    public static final int powerOnAnimator = com.telrirex.vendeya.R.animator.readers_pulse;
    public static final int drawableA;
    public static final int drawableB;

    static {
        drawableA = 2130837540;
        drawableB = 2130837541;
    }
}
