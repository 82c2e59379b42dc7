/*
 * Receives GATT events already moved onto a handler thread by GattCallback. Characteristic events
 * carry service, UUID and value, and each of them may be null when the platform passed no
 * characteristic.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public interface GattEventListener {
    void onCharacteristicChanged(BluetoothGattService service, UUID uuid, byte[] value);

    void onCharacteristicRead(int status, BluetoothGattService service, UUID uuid, byte[] value);

    void onCharacteristicWritten(int status, BluetoothGattService service, UUID uuid, byte[] value);

    void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState);

    void onDescriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onServicesDiscovered(BluetoothGatt gatt, int status);
}
