/*
 * Stores one reader configuration per tag in the configuration table and restores it only for the
 * same user id, API level and user info hash. Scalar settings go to their own columns and the
 * command set goes in as the serialized blob. load reverses this, returning null whenever no
 * matching row exists, the hash differs or deserialization fails.
 */
package keystore;

import android.content.ContentValues;
import android.database.Cursor;

import app.reader.config.ReaderConfigKt;

import java.io.IOException;

import logging.Logger;
import reader.config.PinBypassSupport;
import reader.config.ReaderConfig;
import reader.config.UpdateStatus;

public final class SqlConfigurationDao implements ConfigurationDao {
    private final SqlDatabase database;

    public SqlConfigurationDao(SqlDatabase database) {
        this.database = database;
    }

    @Override
    public void save(String tag, String userId, String userHash, int apiLevel, ReaderConfig readerConfig) {
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        values.put("user_id", userId);
        values.put("user_info_hash", userHash);
        values.put("planet_api_level", Integer.valueOf(apiLevel));
        values.put("update_time", Long.valueOf(readerConfig.getTimestamp()));
        values.put("software_version", readerConfig.getName());
        values.put("firmware_version", readerConfig.getVersion());
        values.put("pin_by_pass", Integer.valueOf(readerConfig.getPinBypassSupport().getCode()));
        values.put("software_update", Integer.valueOf(readerConfig.getUpdateStatus().getCode()));
        values.put("commands", readerConfig.serialize());
        // Because tag is unique with replace on conflict, saving again for a tag overwrites the
        // previous configuration.
        this.database.insert("configuration", values);
    }

    @Override
    public ReaderConfig load(String tag, String userId, String userHash, int apiLevel) {
        ReaderConfig readerConfig = null;
        // The hash is not part of the query; it is checked afterwards so that a mismatch can be
        // logged rather than silently missed.
        Cursor cursor = this.database.query("configuration", ConfigurationColumns.getProjection(), "tag=? AND user_id=? AND planet_api_level=?", new String[]{tag, userId, String.valueOf(apiLevel)}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    try {
                        String savedHash = cursor.getString(6);
                        if (kotlin.jvm.internal.Intrinsics.areEqual(savedHash, userHash)) {
                            // Indexes follow ConfigurationColumns: 0 update_time, 4
                            // software_version, 5 firmware_version, 2 pin_by_pass, 1
                            // software_update, 3 commands.
                            readerConfig = ReaderConfig.FACTORY.deserialize(cursor.getLong(0), cursor.getString(4), cursor.getString(5), PinBypassSupport.Companion.fromCode(cursor.getInt(2)), UpdateStatus.Companion.fromCode(cursor.getInt(1)), cursor.getBlob(3));
                        } else {
                            ReaderConfigKt.getConfigurator(Logger.Companion).debug("User info hash changed. " + savedHash + " != " + userHash);
                            readerConfig = null;
                        }
                    } catch (IOException error) {
                        ReaderConfigKt.getConfigurator(Logger.Companion).error(kotlin.jvm.internal.Intrinsics.stringPlus("Can't restore previous configuration for ", tag), error);
                        readerConfig = null;
                    }
                } else {
                    readerConfig = null;
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(cursor, th);
                }
            }
            // On the normal path, the cursor is closed after the result has been read from it.
            kotlin.io.CloseableKt.closeFinally(cursor, null);
        }
        return readerConfig;
    }
}
