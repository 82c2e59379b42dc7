/*
 * Defines getting a Crypter by key id, storing raw key bytes and getting a CryptoChannel, with a
 * factory that picks the backing store by platform version.
 */
package keystore;

import app.state.CryptoChannel;

import android.content.Context;

import java.security.KeyStore;

import platform.ClockFactory;
import platform.SdkVersion;

public interface KeyVault {
    KeyVaultFactory factory = KeyVaultFactory.instance;

    Crypter getCrypter(String keyId);

    CryptoChannel getRandom();

    void storeKey(String keyId, byte[] key);

    public final class KeyVaultFactory {
        public static final KeyVaultFactory instance = new KeyVaultFactory();

        private KeyVaultFactory() {
        }

        public final KeyVault create(Context context, String tag) {
            try {
                // On Marshmallow or later, keys go to the Android Keystore. Older versions use a
                // BouncyCastle KeyStore held by PersistentKeyStore, which also gets the tag.
                if (ClockFactory.INSTANCE.getVersion().isAtLeast(SdkVersion.Marshmallow)) {
                    return new AndroidKeyVault();
                }
                KeyStore ks = KeyStore.getInstance("BouncyCastle");
                return new PersistentKeyStore(context, tag, ks);
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }

        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
