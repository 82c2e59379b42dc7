/*
 * Stores AES keys in a java.security KeyStore under the alias formed by appending ":KEY" to the
 * key id, for example "abc" becomes "abc:KEY". Subclasses do the actual entry writes and reads
 * through putKeyEntry and getSecretKey. storeKey and getCrypter both apply the suffix, so they
 * always agree on the alias.
 */
package keystore;

import app.state.CryptoChannel;
import app.state.PairingKeyExchange;

import java.security.KeyStore;

import javax.crypto.SecretKey;

public abstract class AbstractKeyVault implements KeyVault {
    private final KeyStore keyStore;

    public abstract void putKeyEntry(String alias, byte[] key);

    public abstract SecretKey getSecretKey(String alias);

    public AbstractKeyVault(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public final KeyStore getKeyStore() {
        return this.keyStore;
    }

    @Override
    public Crypter getCrypter(String keyId) {
        SecretKey key = getSecretKey(kotlin.jvm.internal.Intrinsics.stringPlus(keyId, ":KEY"));
        // No key under that alias gives null rather than an exception.
        if (key == null) {
            return null;
        }
        return new AesCrypter(key);
    }

    @Override
    public CryptoChannel getRandom() {
        // Each call returns a new instance; nothing is cached.
        return new PairingKeyExchange();
    }

    @Override
    public void storeKey(String keyId, byte[] key) {
        putKeyEntry(kotlin.jvm.internal.Intrinsics.stringPlus(keyId, ":KEY"), key);
    }
}
