/*
 * Bundles the key vault, the reader and configuration DAOs, and the settings repository. The
 * factory returns a StorageHelper for a given context and key-vault prefix.
 */
package keystore;

import android.content.Context;

public interface Storage {
    StorageFactory factory = StorageFactory.instance;

    public final class StorageFactory {
        public static final StorageFactory instance = new StorageFactory();

        private StorageFactory() {
        }

        public final Storage create(Context context, String prefix) {
            return new StorageHelper(context, prefix);
        }
    }

    KeyVault getKeyVault();

    ReaderDao getReaderDao();

    ConfigurationDao getConfigurationDao();

    ReaderRepository getSettings();
}
