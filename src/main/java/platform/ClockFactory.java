package platform;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import core.DeviceInfo;

/**
 * The platform the SDK runs on: its clock, the Android release, the device's description and its
 * Bluetooth adapter.
 */
public final class ClockFactory {
    public static final ClockFactory INSTANCE = new ClockFactory();

    private final Clock clock = new Clock.SystemTime();
    private final VersionChecker version = new VersionChecker.Device(Build.VERSION.SDK_INT);
    private final DeviceInfo deviceInfo = new DeviceInfo();

    private ClockFactory() {
    }

    public Clock getClock() {
        return this.clock;
    }

    public VersionChecker getVersion() {
        return this.version;
    }

    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }
}
