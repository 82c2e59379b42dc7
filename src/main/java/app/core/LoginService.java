package app.core;

import android.app.Activity;

/** A sign-in through the login service's web page from the given activity, for these scopes. */
public final class LoginService extends AuthRequestBase implements ActivityRequest {
    private final Activity activity;
    private final int requestCode;
    private final String[] scopes;

    public LoginService(Activity activity, int requestCode, String... scopes) {
        super(null);
        this.activity = activity;
        this.requestCode = requestCode;
        this.scopes = scopes;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    public String[] getScopes() {
        return scopes;
    }
}
