/*
 * Opens the readers-data.db SQLite database at version 3 and hands out the storage components,
 * each created lazily on first access and kept afterwards. Both DAOs wrap getWritableDatabase, so
 * the database is opened, created or upgraded by their first query rather than at construction.
 * onCreate and onUpgrade let each DAO factory manage its own table.
 */
package keystore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class StorageHelper extends SQLiteOpenHelper implements Storage {
    private final Context context;
    private final kotlin.Lazy<ConfigurationDao> configurationDao;
    private final kotlin.Lazy<KeyVault> keyVault;
    private final kotlin.Lazy<ReaderDao> readerDao;
    private final kotlin.Lazy<ReaderRepository> settings;
    private final String prefix;

    public StorageHelper(Context context, String prefix) {
        // ConfigurationDao's upgrade rebuilds its table for any version below 3; raising this
        // number runs onUpgrade on existing installs.
        super(context, "readers-data.db", (SQLiteDatabase.CursorFactory) null, 3);
        this.context = context;
        this.prefix = prefix;
        this.settings = kotlin.LazyKt.lazy(() -> {
            return ReaderRepository.Companion.create(this.context);
        });
        this.readerDao = kotlin.LazyKt.lazy(() -> {
            return ReaderDao.ReaderDaoFactory.instance.create(new SqlDatabaseImpl(this::getWritableDatabase));
        });
        this.configurationDao = kotlin.LazyKt.lazy(() -> {
            return ConfigurationDao.ConfigurationDaoFactory.instance.create(new SqlDatabaseImpl(this::getWritableDatabase));
        });
        this.keyVault = kotlin.LazyKt.lazy(() -> {
            // prefix becomes the key vault's tag, which only the pre-Marshmallow
            // PersistentKeyStore receives.
            return KeyVault.KeyVaultFactory.instance.create(this.context, this.prefix);
        });
    }

    @Override
    public KeyVault getKeyVault() {
        return this.keyVault.getValue();
    }

    @Override
    public ReaderDao getReaderDao() {
        return this.readerDao.getValue();
    }

    @Override
    public ConfigurationDao getConfigurationDao() {
        return this.configurationDao.getValue();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The order is free, since neither table refers to the other.
        ReaderDao.ReaderDaoFactory.instance.createTable(db);
        ConfigurationDao.ConfigurationDaoFactory.instance.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ReaderDao.ReaderDaoFactory.instance.upgrade(db, oldVersion, newVersion);
        ConfigurationDao.ConfigurationDaoFactory.instance.upgrade(db, oldVersion, newVersion);
    }

    @Override
    public ReaderRepository getSettings() {
        return this.settings.getValue();
    }
}
