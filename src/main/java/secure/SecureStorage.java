package secure;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The device's own identity, kept privately on disk: a random id made on first use. */
public final class SecureStorage {
    private static final String DEVICE_ID = "UNIQUE_DEVICE_ID";
    private final SharedPreferences prefs;
    private volatile String deviceId;

    public SecureStorage(Context context) {
        this.prefs = context.getSharedPreferences("zalsavel_secure", Context.MODE_PRIVATE);
    }

    /** Reads the stored id again, making and storing one when there is none yet. */
    public synchronized void refresh() {
        String stored = prefs.getString(DEVICE_ID, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_ID, stored).apply();
        }
        deviceId = stored;
    }

    public String getDeviceId() {
        if (deviceId == null) {
            refresh();
        }
        return deviceId;
    }
}
