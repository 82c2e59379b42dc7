/*
 * Creates an RfcommConnection per UUID for one fixed device, all of them sharing the same
 * ConnectionLock.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.ConnectionLock;

import java.util.UUID;

public final class ClassicScannerFactory implements ScannerFactory {
    private final BluetoothDevice device;
    private final ConnectionLock lock;

    public ClassicScannerFactory(BluetoothDevice device, ConnectionLock lock) {
        this.device = device;
        this.lock = lock;
    }

    @Override
    public BluetoothScannerHandle createScanner(UUID it) {
        // A new connection object on each call; nothing is cached.
        return new RfcommConnection(device, it, lock);
    }
}
