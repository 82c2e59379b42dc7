/*
 * Connects to a device matching a DeviceFilter and returns a PacketReader; it also takes RSSI
 * updates per device and frees its resources in release.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface ConnectionManager {

    PacketReader connect(DeviceFilter filter);

    void release();

    void updateRssi(BluetoothDevice device, short rssi);
}
