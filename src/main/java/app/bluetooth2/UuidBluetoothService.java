/*
 * Wraps one service UUID and a single scanner handle created for it by the factory. That handle is
 * exposed as the service's only entry, and link-state changes and close are forwarded to it.
 */
package app.bluetooth2;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import app.bluetooth.Identified;
import kotlin.collections.CollectionsKt;

public final class UuidBluetoothService implements BluetoothService {
    private final List<BluetoothScannerHandle> characteristics;
    private final UUID uuid;

    public UuidBluetoothService(UUID uuid, ScannerFactory scannerFactory) {
        this.uuid = uuid;
        // The list is built once and holds exactly one handle, created for this UUID.
        this.characteristics = CollectionsKt.listOf(scannerFactory.createScanner(getUuid()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Identified> getServices() {
        return (List<Identified>) (List) this.characteristics;
    }

    @Override
    public UUID getUuid() {
        return this.uuid;
    }

    @Override
    public void onLinkStateChanged(int state) {
        for (BluetoothScannerHandle characteristic : this.characteristics) {
            characteristic.onLinkStateChanged(state);
        }
    }

    @Override
    public void close() throws IOException {
        for (BluetoothScannerHandle characteristic : this.characteristics) {
            characteristic.close();
        }
    }
}
