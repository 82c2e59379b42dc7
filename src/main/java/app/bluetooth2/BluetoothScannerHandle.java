/*
 * Joins the channel and writable-characteristic roles with a callback for link state changes.
 */
package app.bluetooth2;

import app.bluetooth.CharacteristicChannel;
import app.bluetooth.WritableCharacteristic;

public interface BluetoothScannerHandle extends CharacteristicChannel, WritableCharacteristic {
    void onLinkStateChanged(int state);
}
