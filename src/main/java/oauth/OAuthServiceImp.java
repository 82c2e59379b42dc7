package oauth;

import android.net.Uri;

/** Reads a sign-in redirect URI. */
public final class OAuthServiceImp {
    private OAuthServiceImp() {
    }

    /** Null when the URI holds neither a code nor an error, or names no state. */
    public static ParsedAuthUri parse(Uri uri) {
        String state = uri.getQueryParameter("state");
        String code = uri.getQueryParameter("code");
        String error = uri.getQueryParameter("error");
        if (state == null || (code == null && error == null)) {
            return null;
        }
        return new ParsedAuthUri(state, code, error);
    }
}
