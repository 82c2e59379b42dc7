/*
 * Defines saving and loading of a reader configuration per tag, plus the factory that builds the
 * SQL implementation and owns the configuration table's schema. createTable runs when the database
 * is first created, and upgrade runs when its version rises.
 */
package keystore;

import android.database.sqlite.SQLiteDatabase;

import reader.config.ReaderConfig;

public interface ConfigurationDao {
    ConfigurationDaoFactory factory = ConfigurationDaoFactory.instance;

    void save(String tag, String userId, String userHash, int apiLevel, ReaderConfig readerConfig);

    ReaderConfig load(String tag, String userId, String userHash, int apiLevel);

    public final class ConfigurationDaoFactory {
        public static final ConfigurationDaoFactory instance = new ConfigurationDaoFactory();

        private ConfigurationDaoFactory() {
        }

        public final ConfigurationDao create(SqlDatabase db) {
            return new SqlConfigurationDao(db);
        }

        public void createTable(SQLiteDatabase db) {
            // UNIQUE ON CONFLICT REPLACE on tag means a second insert for the same tag replaces
            // the earlier row, so at most one configuration exists per tag.
            db.execSQL("CREATE TABLE configuration (\n     tag TEXT NOT NULL UNIQUE ON CONFLICT REPLACE,\n     user_id TEXT NOT NULL,\n     user_info_hash TEXT NOT NULL,\n     planet_api_level NUMERIC NOT NULL,\n     update_time NUMERIC NOT NULL,\n     software_version TEXT NOT NULL,\n     firmware_version TEXT NOT NULL,\n     software_update NUMERIC NOT NULL,\n     pin_by_pass NUMERIC NOT NULL,\n     commands BLOB NOT NULL\n)\n");
        }

        public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any database older than version 3 loses its saved configurations: the table is
            // dropped and rebuilt with the current schema.
            if (oldVersion < 3) {
                db.execSQL("DROP TABLE configuration");
                db.execSQL("CREATE TABLE configuration (\n     tag TEXT NOT NULL UNIQUE ON CONFLICT REPLACE,\n     user_id TEXT NOT NULL,\n     user_info_hash TEXT NOT NULL,\n     planet_api_level NUMERIC NOT NULL,\n     update_time NUMERIC NOT NULL,\n     software_version TEXT NOT NULL,\n     firmware_version TEXT NOT NULL,\n     software_update NUMERIC NOT NULL,\n     pin_by_pass NUMERIC NOT NULL,\n     commands BLOB NOT NULL\n)\n");
            }
        }
    }
}
