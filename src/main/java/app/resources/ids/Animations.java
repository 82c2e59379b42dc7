package app.resources.ids;

/** Resource holder (animations) of the QR payment screens: the info screen fades in and out. */
public final class Animations {
    public static final int enterAnim = android.R.anim.fade_in;
    public static final int exitAnim = android.R.anim.fade_out;
    public static final int popEnterAnim = android.R.anim.fade_in;
    public static final int popExitAnim = android.R.anim.fade_out;
}
