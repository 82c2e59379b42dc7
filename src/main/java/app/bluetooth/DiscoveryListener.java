/*
 * Callbacks for Bluetooth adapter and device events, with each device event identified by an
 * address string; DiscoveryReceiverImpl turns system broadcasts into these calls.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface DiscoveryListener {
    void onAdapterTurningOn();
    void onAdapterTurningOff();

    void onDiscoveryStopped();

    /**
     * name and rssi may be null; rssi is boxed so that a missing reading can be told apart from 0.
     */
    void onDeviceFound(BluetoothDevice device, String name,
                       Short rssi);

    void onBondStateChanged(String address, int state);

    void onUuidsUpdated(String address);

    /**
     * DiscoveryReceiverImpl sends state 1 for connected and 2 for disconnected.
     */
    void onConnectionChanged(String address, int state);
}
