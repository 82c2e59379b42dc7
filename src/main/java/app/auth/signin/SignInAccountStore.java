/*
 * Reads the stored default Google sign-in account from a private SharedPreferences file. One store
 * per process is created lazily under a static lock and bound to the application context's
 * preferences. loadSignInAccount looks up the default account id, then the JSON saved under a key
 * built from that id, and parses it.
 */
package app.auth.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class SignInAccountStore {
    private static SignInAccountStore instance;
    private static final Lock instanceLock = new ReentrantLock();
    private final Lock lock = new ReentrantLock();
    private final SharedPreferences prefs;

    SignInAccountStore(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    /**
     * Opens the preferences through the application context rather than the caller's; later calls
     * return the first instance whatever context they pass.
     */
    public static SignInAccountStore getInstance(Context context) {
        Objects.requireNonNull(context);
        Lock lock = instanceLock;
        lock.lock();
        try {
            if (instance == null) {
                instance = new SignInAccountStore(context.getApplicationContext());
            }
            SignInAccountStore signInAccountStore = instance;
            return signInAccountStore;
        } finally {
            lock.unlock();
        }
    }

    /**
     * For example, makeKey("googleSignInAccount", "42") gives "googleSignInAccount:42".
     */
    private static final String makeKey(String prefix, String identifier) {
        return prefix + ":" + identifier;
    }

    public GoogleSignInAccount loadSignInAccount() {
        GoogleSignInAccount googleSignInAccount = null;
        String defaultAccountId = getStoredString("defaultGoogleSignInAccount");
        // A missing and an empty default id both mean no account is stored.
        if (TextUtils.isEmpty(defaultAccountId)) {
            return null;
        }
        String storedString = getStoredString(makeKey("googleSignInAccount", defaultAccountId));
        if (storedString != null) {
            try {
                // A JSONException leaves the result null, the same as a missing entry.
                googleSignInAccount = GoogleSignInAccount.zab(storedString);
            } catch (JSONException e) {
                // a stored account that cannot be parsed is treated as absent
            }
        }
        return googleSignInAccount;
    }

    protected final String getStoredString(String key) {
        // Reads go through a per-instance lock; a key with no value gives null.
        this.lock.lock();
        try {
            return prefs.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }
}
