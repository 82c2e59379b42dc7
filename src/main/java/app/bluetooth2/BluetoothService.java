/*
 * Extends GattClient with a callback for link state changes.
 */
package app.bluetooth2;

import app.bluetooth.GattClient;

public interface BluetoothService extends GattClient {
    void onLinkStateChanged(int state);
}
