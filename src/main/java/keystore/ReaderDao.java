/*
 * Defines storing, soft-removing and listing known card readers by tag, plus the factory that
 * builds the SQL implementation and creates the readers table.
 */
package keystore;

import android.database.sqlite.SQLiteDatabase;

import app.cardreader.CardReaderInfo;

import java.util.List;

public interface ReaderDao {
    ReaderDaoFactory factory = ReaderDaoFactory.instance;

    boolean removeReader(String tag);

    void saveReader(String tag, CardReaderInfo cardReaderInfo);

    List<kotlin.Pair<String, CardReaderInfo>> listReaders();

    public final class ReaderDaoFactory {
        public static final ReaderDaoFactory instance = new ReaderDaoFactory();

        private ReaderDaoFactory() {
        }

        public final ReaderDao create(SqlDatabase db) {
            return new SqlReaderDao(db);
        }

        public void createTable(SQLiteDatabase db) {
            // A repeated tag replaces the old row. removed defaults to 0, and ble_version is the
            // only column allowed to be null.
            db.execSQL("CREATE TABLE readers (\n     tag TEXT UNIQUE ON CONFLICT REPLACE NOT NULL,\n     removed NUMERIC NOT NULL DEFAULT(0),\n     name TEXT NOT NULL,\n     model NUMERIC NOT NULL,\n     color NUMERIC NOT NULL,\n     serial TEXT NOT NULL,\n     pa_version_code NUMERIC NOT NULL,\n     pa_version_name TEXT NOT NULL,\n     fw_version TEXT NOT NULL,\n     ble_version TEXT,\n     hw_capabilities NUMERIC NOT NULL\n)\n");
        }

        /**
         * Upgrades leave the readers table as it is.
         */
        public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
