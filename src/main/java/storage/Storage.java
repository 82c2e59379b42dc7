package storage;

import android.content.Context;
import android.content.SharedPreferences;

import logging.Logger;

/** The auth storage kept in the app's private preferences. */
public final class Storage implements AuthStorage {
    private final SharedPreferences prefs;
    private final Logger logger;

    public Storage(Context context, Logger logger) {
        this.prefs = context.getSharedPreferences("zalsavel_auth", Context.MODE_PRIVATE);
        this.logger = logger;
    }

    @Override
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public StorageEditor edit() {
        return new StorageEditor(prefs.edit());
    }
}
