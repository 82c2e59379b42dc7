package core;

import android.os.Build;

import java.util.Locale;

/** The device the SDK runs on, as it is described to the backend. */
public final class DeviceInfo {
    public String getDeviceName() {
        return Build.DEVICE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public String getApiLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
