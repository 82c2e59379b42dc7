/*
 * Gives the DAOs minimal table access: insert, update and query take the same arguments as
 * SQLiteDatabase, so the DAOs depend only on this interface rather than on SQLiteDatabase itself.
 */
package keystore;

import android.content.ContentValues;
import android.database.Cursor;

public interface SqlDatabase {
    long insert(String table, ContentValues values);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);

    public final class SqlDatabaseDefaults {
        // Applies default arguments to query: each set bit in mask replaces the matching argument with null.
        public static Cursor queryWithDefaults(SqlDatabase database, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: query");
            }
            // Bits 1 and 2 are never checked, so table and columns always pass through. For
            // example, mask 0x70 keeps selection and its arguments but nulls groupBy, having and
            // orderBy.
            return database.query(table, columns, (mask & 4) != 0 ? null : selection, (mask & 8) != 0 ? null : selectionArgs, (mask & 0x10) != 0 ? null : groupBy, (mask & 0x20) != 0 ? null : having, (mask & 0x40) != 0 ? null : orderBy);
        }
    }
}
