/*
 * Builds a GattServiceHandle for an Android GATT service, creating its characteristics through the
 * given CharacteristicFactory.
 */
package ble.gatt;

import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;

public interface GattServiceFactory {
    @NonNull
    GattServiceHandle createService(@NonNull BluetoothGattService service,
            @NonNull CharacteristicFactory characteristicFactory);
}
