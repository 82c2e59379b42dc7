/*
 * Turns Android's BluetoothGattCallback events, which arrive on a Bluetooth binder thread, into
 * GattEventListener calls that run on the given Handler's thread. Each override logs where
 * relevant and reads what it needs from the callback arguments at once. It then posts one task
 * that calls the matching listener method, so the listener sees events one at a time in posting
 * order. Characteristic events are flattened into service, UUID and value, with null passed for
 * each when the characteristic is null.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;

import logging.Logger;

public final class GattCallback extends BluetoothGattCallback {
    /**
     * Decides which thread runs listener code; the factory in GattConnection passes a handler on a
     * dedicated worker thread.
     */
    private final Handler handler;
    private final GattEventListener listener;

    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        GattUtils.getGattWrapperLogger(Logger.Companion).debug(
                "Characteristic changed: " + (characteristic == null ? null : characteristic.getUuid()) + " device: " + ((gatt == null || gatt.getDevice() == null) ? null : gatt.getDevice().getAddress()));
        // The value is fetched here, on the callback thread, and captured by the posted task.
        // Reading it inside the task would instead see whatever the characteristic holds when the
        // task finally runs.
        byte[] b = (characteristic != null) ? characteristic.getValue() : null;
        final byte[] value = b;
        this.handler.post(() -> {
            listener.onCharacteristicChanged(characteristic == null ? null : characteristic.getService(),
                    characteristic != null ? characteristic.getUuid() : null, value);
        });
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        // Read and write results keep the platform status so the listener can tell a failure from
        // a success; no log line is written for either.
        final byte[] value = characteristic == null ? null : characteristic.getValue();
        this.handler.post(() -> {
            listener.onCharacteristicRead(
                    status, characteristic == null ? null : characteristic.getService(),
                    characteristic != null ? characteristic.getUuid() : null, value);
        });
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        final byte[] value = characteristic == null ? null : characteristic.getValue();
        this.handler.post(() -> {
            listener.onCharacteristicWritten(status,
                    characteristic == null ? null : characteristic.getService(),
                    characteristic != null ? characteristic.getUuid() : null, value);

        });
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        GattUtils.getGattWrapperLogger(Logger.Companion).debug(
                "New connection state for [" + ((gatt == null || gatt.getDevice() == null) ? null : gatt.getDevice().getAddress()) + "] state: " + newState + ", status " + status);
        this.handler.post(() -> {
            // The BluetoothGatt object itself is passed on for connection, descriptor and
            // discovery events, unlike the characteristic events.
            listener.onConnectionStateChanged(gatt, status, newState);
        });
    }

    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        GattUtils.getGattWrapperLogger(Logger.Companion).debug(
                "Descriptor updated: " + (descriptor == null ? null : descriptor.getUuid()) + " device: " + ((gatt == null || gatt.getDevice() == null) ? null : gatt.getDevice().getAddress()));
        this.handler.post(() -> {
            listener.onDescriptorWritten(gatt, descriptor, status);
        });
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        GattUtils.getGattWrapperLogger(Logger.Companion).debug(
                "Services discovered: " + status + " device: " + ((gatt == null || gatt.getDevice() == null) ? null : gatt.getDevice().getAddress()));
        this.handler.post(() -> {
            listener.onServicesDiscovered(gatt, status);
        });
    }

    public GattCallback(Handler handler, GattEventListener listener) {
        this.handler = handler;
        this.listener = listener;
    }
}
