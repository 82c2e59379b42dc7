package app.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * PKCE code verifiers, one per sign-in (keyed by its state), kept on disk so that a redirect after
 * the process was restarted can still be exchanged.
 */
public final class CodeVerifierRepository {
    public static final Factory factory = new Factory();
    private final SharedPreferences prefs;
    private final SecureRandom random = new SecureRandom();

    public CodeVerifierRepository(Context context) {
        this.prefs = context.getSharedPreferences("zalsavel_pkce", Context.MODE_PRIVATE);
    }

    /** A new random verifier: 32 bytes, base64url without padding (43 characters). */
    public String newVerifier() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public void store(String state, String verifier) {
        prefs.edit().putString(state, verifier).apply();
    }

    public String load(String state) {
        return prefs.getString(state, null);
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    public static final class Factory {
        private Factory() {
        }

        public CodeVerifierRepository create(Context context) {
            return new CodeVerifierRepository(context);
        }
    }
}
