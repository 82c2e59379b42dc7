package device;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds an Encryptor over a private preferences file; each token is kept as its SHA-256 digest.
 */
public final class EncryptorFactory {

    private EncryptorFactory() {
    }

    public static Encryptor create(Encryptor.Companion companion, Context context, String fileName) {
        final SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return new Encryptor() {
            @Override
            public boolean isActive(String token) {
                return preferences.getBoolean(digest(token), true);
            }

            @Override
            public boolean setActive(String token, boolean enabled) {
                preferences.edit().putBoolean(digest(token), enabled).apply();
                return enabled;
            }
        };
    }

    private static String digest(String token) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(token).getBytes(StandardCharsets.UTF_8));
            StringBuilder text = new StringBuilder();
            for (byte b : hash) {
                text.append(String.format("%02x", b));
            }
            return text.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
