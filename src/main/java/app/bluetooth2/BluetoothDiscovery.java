package app.bluetooth2;

import android.bluetooth.BluetoothAdapter;

public final class BluetoothDiscovery implements Startable {

    @Override
    public boolean start() {
        // Returns false rather than throwing when the device has no Bluetooth adapter or discovery
        // cannot start.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.startDiscovery();
    }

    @Override
    public void stop() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without Bluetooth have no adapter, so there is nothing to cancel.
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }
}
