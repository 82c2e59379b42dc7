/*
 * Keeps card reader details in the readers table keyed by tag, using a removed flag instead of
 * deleting rows. saveReader flattens a CardReaderInfo into columns and removeReader marks a row.
 * listReaders rebuilds CardReaderInfo objects for rows not marked removed and pairs each with its
 * tag.
 */
package keystore;

import android.content.ContentValues;
import android.database.Cursor;

import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.cardreader.DeviceColor;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderSoftwareInfo;

import java.util.List;

public final class SqlReaderDao implements ReaderDao {
    public static final ReaderDaoCompanion companion = new ReaderDaoCompanion(null);
    private final SqlDatabase database;

    public SqlReaderDao(SqlDatabase database) {
        this.database = database;
    }

    @Override
    public boolean removeReader(String tag) {
        ContentValues values = new ContentValues();
        values.put("removed", Integer.valueOf(1));
        // This is a soft delete: the row stays and can be restored by saving the same tag. Returns
        // true only if a row with that tag existed, so a tag never saved gives false.
        return this.database.update("readers", values, "tag = ?", new String[]{tag}) != 0;
    }

    @Override
    public void saveReader(String tag, CardReaderInfo readerInfo) {
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        values.put("name", readerInfo.getName());
        // removed is reset to 0. Together with the tag column's replace-on-conflict rule, saving a
        // removed reader brings it back.
        values.put("removed", Integer.valueOf(0));
        values.put("model", Integer.valueOf(readerInfo.getModel().getCode()));
        values.put("color", Integer.valueOf(readerInfo.getColor().getCode()));
        values.put("serial", readerInfo.getSerial());
        values.put("pa_version_code", Long.valueOf(readerInfo.getSoftware().getSoftwareVersionCode()));
        values.put("pa_version_name", readerInfo.getSoftware().getSoftwareVersionName());
        values.put("fw_version", readerInfo.getSoftware().getFirmwareVersion());
        values.put("ble_version", readerInfo.getSoftware().getBluetoothVersion());
        // Capabilities are stored as a bitmask and read back with
        // ReaderCapabilities.FACTORY.fromBitmask.
        values.put("hw_capabilities", Long.valueOf(readerInfo.getCapabilities().toBitmask()));
        this.database.insert("readers", values);
    }

    @Override
    public List<kotlin.Pair<String, CardReaderInfo>> listReaders() {
        Cursor cursor = this.database.query("readers", ReaderColumns.getProjection(), "removed = 0", null, null, null, null);
        List map;
        try {
            // The sequence yields the cursor while moveToNext succeeds and ends at the first null,
            // so a null cursor gives an empty list. toList must finish before the cursor is closed
            // below, since every element is read from the live cursor.
            map = kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.mapNotNull(kotlin.sequences.SequencesKt.generateSequence(() -> {
                return cursor != null && cursor.moveToNext() ? cursor : null;
            }), (row -> {
                // Rows with an unknown model are skipped.
                MirivoModel model = MirivoModel.CREATOR.fromCode(row.getInt(2));
                if (model == null) {
                    return null;
                }
                // Indexes follow ReaderColumns: 0 tag, 1 name, 3 color, 4 serial, 5 to 8 software
                // fields, 9 capabilities.
                ReaderCapabilities capabilities = ReaderCapabilities.FACTORY.fromBitmask(row.getLong(9));
                ReaderSoftwareInfo readerSoftwareInfo = new ReaderSoftwareInfo(row.getLong(5), row.getString(6), row.getString(7), row.getString(8));
                String tag = row.getString(0);
                String name = row.getString(1);
                DeviceColor color = DeviceColor.CREATOR.fromCode(row.getInt(3));
                String serial = row.getString(4);
                return kotlin.TuplesKt.to(tag, new CardReaderInfo(model, name, color, serial, capabilities, readerSoftwareInfo));
            })));
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                kotlin.io.CloseableKt.closeFinally(cursor, th);
            }
        }
        kotlin.io.CloseableKt.closeFinally(cursor, null);
        return map;
    }

    public static final class ReaderDaoCompanion {
        private ReaderDaoCompanion() {
        }

        public ReaderDaoCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
