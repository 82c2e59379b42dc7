/*
 * Copies an Android ScanResult into a ScanResult2 at construction, storing name, address, RSSI,
 * device class, manufacturer data and service UUIDs. The getters return these stored values.
 */
package ble.gatt;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import app.bluetooth.ScanResult2;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ScanDevice implements ScanResult2 {
    private final String name;
    private final String address;
    private final short rssi;
    private final BluetoothClass deviceClass;
    private final SparseArray<byte[]> manufacturerData;
    private final List<UUID> uuids;

    /**
     * A result without a device or device address throws IllegalArgumentException. The name
     * prefers the scan record's advertised name, falls back to the device name, and may stay null.
     */
    public ScanDevice(ScanResult result) {

        ScanRecord record = result.getScanRecord();

        String name = record == null ? null : record.getDeviceName();
        if (name == null) {
            BluetoothDevice device = result.getDevice();
            name = device == null ? null : device.getName();
        }
        this.name = name;

        BluetoothDevice device = result.getDevice();

        String address = device == null ? null : device.getAddress();
        if (address == null) {
            throw new IllegalArgumentException();
        }
        this.address = address;

        // getRssi returns an int, and the cast keeps its low 16 bits.
        rssi = (short) result.getRssi();

        // The device is non-null here, because the address check above throws when it is missing.
        deviceClass = result.getDevice().getBluetoothClass();

        record = result.getScanRecord();

        SparseArray<byte[]> manufId = record == null ? null : record.getManufacturerSpecificData();
        // Falls back to an empty SparseArray, so getManufacturerData does not return null even
        // when there is no scan record.
        manufacturerData = manufId == null ? new SparseArray<>() : manufId;

        List<UUID> uuids = null;

        record = result.getScanRecord();
        if (record != null) {
            List<ParcelUuid> parcelUuids = record.getServiceUuids();
            if (parcelUuids != null) {
                // collectionSizeOrDefault presizes the list to the number of parcel UUIDs.
                uuids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parcelUuids, 10));
                for (ParcelUuid parcelUuid : parcelUuids) {
                    uuids.add(parcelUuid.getUuid());
                }
            }

        }
        // With no scan record or no service UUIDs, the list comes from CollectionsKt.emptyList() instead of staying
        // null.
        this.uuids = uuids == null ? CollectionsKt.emptyList() : uuids;
    }

    @Override
    public @NonNull List<UUID> getUuids() {
        return uuids;
    }

    @Override
    public @NonNull SparseArray<byte[]> getManufacturerData() {
        return manufacturerData;
    }

    @Override
    public @NonNull String getAddress() {
        return address;
    }

    @Override
    public short getRssi() {
        return rssi;
    }

    @Override
    public @NonNull BluetoothClass getDeviceClass() {
        return deviceClass;
    }

    @Override
    public String getName() {
        return name;
    }

}
