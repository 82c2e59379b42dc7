/*
 * One scan result: address, name, RSSI, service UUIDs, device class and manufacturer data in an
 * int-keyed SparseArray; DeviceFilter.matches reads the UUIDs and the address.
 */
package app.bluetooth;

import android.bluetooth.BluetoothClass;
import android.util.SparseArray;

import java.util.List;
import java.util.UUID;

public interface ScanResult2 {
    String getAddress();

    String getName();

    short getRssi();

    List<UUID> getUuids();

    BluetoothClass getDeviceClass();


    SparseArray<byte[]> getManufacturerData();
}
