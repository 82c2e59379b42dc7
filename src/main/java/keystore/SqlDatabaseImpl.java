/*
 * Forwards each SqlDatabase call to the SQLiteDatabase returned by the provider, fetching it again
 * on every call rather than keeping a reference.
 */
package keystore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class SqlDatabaseImpl implements SqlDatabase {
    private final kotlin.jvm.functions.Function0<SQLiteDatabase> databaseProvider;

    public SqlDatabaseImpl(kotlin.jvm.functions.Function0<SQLiteDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    @Override
    public long insert(String table, ContentValues values) {
        // No null-column hack is passed. SQLiteDatabase.insert returns the new row id, or -1 when
        // the insert fails.
        return this.databaseProvider.invoke().insert(table, null, values);
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed.
        return this.databaseProvider.invoke().update(table, values, whereClause, whereArgs);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return this.databaseProvider.invoke().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
}
