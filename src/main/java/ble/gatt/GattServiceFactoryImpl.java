/*
 * Creates a new GattServiceImpl on every call, passing the service and the characteristic factory
 * straight through.
 */
package ble.gatt;

import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;

public final class GattServiceFactoryImpl implements GattServiceFactory {

    @NonNull
    @Override
    public GattServiceHandle createService(@NonNull BluetoothGattService service,
            @NonNull CharacteristicFactory context) {
        return new GattServiceImpl(service, context);
    }
}
