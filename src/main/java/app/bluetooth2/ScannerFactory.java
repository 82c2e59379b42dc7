/*
 * Maps a UUID to a scanner handle; ClassicScannerFactory is one implementation.
 */
package app.bluetooth2;

import java.util.UUID;

public interface ScannerFactory {
    BluetoothScannerHandle createScanner(UUID uuid);
}
