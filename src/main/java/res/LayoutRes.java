package res;

/** Layout ids of the sign-in screen. */
public final class LayoutRes {
    public static final int activity_oauth = com.telrirex.vendeya.R.layout.activity_oauth;

    private LayoutRes() {
    }
}
