/*
 * Adapts a BluetoothDevice found by classic discovery to ScanResult2, copying name, address and
 * class once at construction along with the RSSI passed in.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.util.SparseArray;

import app.bluetooth.ScanResult2;

import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.UUID;

public final class DiscoveredDevice implements ScanResult2 {

    private final short rssi;
    private final String name;
    private final String address;
    private final BluetoothClass deviceClass;
    private final SparseArray<byte[]> manufacturerData;
    private final List<UUID> uuids;


    public DiscoveredDevice(BluetoothDevice device, short rssi) {
        this.rssi = rssi;
        // Read once here, so later changes on the device object are not reflected.
        this.name = device.getName();
        this.address = device.getAddress();
        this.deviceClass = device.getBluetoothClass();
        // Manufacturer data and UUIDs are always empty for these results; each instance gets its
        // own empty SparseArray.
        this.manufacturerData = new SparseArray<>();
        this.uuids = CollectionsKt.emptyList();
    }

    @Override
    public List<UUID> getUuids() {
        return uuids;
    }

    @Override
    public SparseArray<byte[]> getManufacturerData() {
        return manufacturerData;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public short getRssi() {
        return rssi;
    }

    @Override
    public BluetoothClass getDeviceClass() {
        return deviceClass;
    }

    @Override
    public String getName() {
        return name;
    }
}
