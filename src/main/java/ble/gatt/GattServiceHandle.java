/*
 * A closable GATT client handle that receives values, completion and errors routed by
 * characteristic UUID.
 */
package ble.gatt;

import app.bluetooth.GattClient;

import java.io.Closeable;
import java.util.UUID;

public interface GattServiceHandle extends GattClient, Closeable {
    void deliverValue(UUID uuid, byte[] value);

    void closeCharacteristic(UUID uuid);

    void failCharacteristic(UUID uuid, Throwable error);

}
