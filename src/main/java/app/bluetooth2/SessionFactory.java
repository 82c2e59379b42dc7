/*
 * Declares the single operation that turns a UUID into a BluetoothService session.
 */
package app.bluetooth2;

import java.util.UUID;

public interface SessionFactory {
    BluetoothService createSession(UUID uuid);
}
