/*
 * Keeps keys in the Android Keystore, importing them as AES secret-key entries and later fetching
 * them by alias. The store must be loaded once, which the constructor does, before any entry can
 * be read or written.
 */
package keystore;

import android.annotation.TargetApi;
import android.security.keystore.KeyProtection;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

@TargetApi(23)
public final class AndroidKeyVault extends AbstractKeyVault {
    public AndroidKeyVault() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        super(KeyStore.getInstance("AndroidKeyStore"));
        getKeyStore().load(null);
    }

    @Override
    public void putKeyEntry(String keyId, byte[] key) {
        try {
            // Purpose 3 is encrypt plus decrypt. CBC, NoPadding and turning off randomized
            // encryption match AesCrypter, which supplies its own zero IV when encrypting.
            KeyProtection protection = new KeyProtection.Builder(3).setBlockModes("CBC").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(false).build();
            getKeyStore().setEntry(keyId, new KeyStore.SecretKeyEntry(new SecretKeySpec(key, "AES")), protection);
        } catch (KeyStoreException error) {
            throw sneakyThrow(error);
        }
    }

    @Override
    public SecretKey getSecretKey(String alias) {
        try {
            // Reading needs no protection parameter. An alias absent from the store yields null
            // here, and an entry of another type fails the cast.
            KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) getKeyStore().getEntry(alias, null);
            if (entry != null) {
                return entry.getSecretKey();
            }
            return null;
        } catch (GeneralSecurityException error) {
            throw sneakyThrow(error);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
