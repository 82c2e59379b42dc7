/*
 * Builds Bluetooth sessions on demand: each createSession call wraps the given UUID and the shared
 * ScannerFactory in a new UuidBluetoothService.
 */
package app.bluetooth2;

import java.util.UUID;

public final class DefaultSessionFactory implements SessionFactory {

    private final ScannerFactory serviceBinder;

    public DefaultSessionFactory(ScannerFactory serviceBinder) {
        this.serviceBinder = serviceBinder;
    }

    @Override
    public BluetoothService createSession(UUID uuid) {
        return new UuidBluetoothService(uuid, serviceBinder);
    }
}
