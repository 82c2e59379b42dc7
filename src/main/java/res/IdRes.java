package res;

/** View ids of the sign-in screen. */
public final class IdRes {
    public static final int progress = com.telrirex.vendeya.R.id.progress;

    private IdRes() {
    }
}
