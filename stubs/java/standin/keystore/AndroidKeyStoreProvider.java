/*
 * Stand-in for the device's key store service (the "AndroidKeyStore" security provider that the
 * Android platform installs in every app process; Robolectric has none). Keys live in memory for the
 * life of the process, as they would in the device's secure hardware; the protection parameters
 * (android.security.keystore.KeyProtection) are accepted and not enforced. Installed through
 * stubs/resources/standin-keystore.security, which the test run names in -Djava.security.properties.
 */
package standin.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {
    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "stand-in for the device key store");
        put("KeyStore.AndroidKeyStore", Spi.class.getName());
    }

    /** One store per process, like the device's. */
    public static final class Spi extends KeyStoreSpi {
        private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();
        private static final Map<String, Date> DATES = new ConcurrentHashMap<>();

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return DATES.get(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, key);
            DATES.put(alias, new Date());
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("encoded keys are not imported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("certificates are not stored");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
            DATES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protection) {
            if (!(entry instanceof KeyStore.SecretKeyEntry)) {
                throw new UnsupportedOperationException("only secret keys are stored");
            }
            engineSetKeyEntry(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey(), null, null);
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Key key = KEYS.get(alias);
            return key instanceof SecretKey ? new KeyStore.SecretKeyEntry((SecretKey) key) : null;
        }
    }
}
