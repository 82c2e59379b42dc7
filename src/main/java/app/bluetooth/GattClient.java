/*
 * A closeable connection that exposes its services as Identified items and has a UUID.
 */
package app.bluetooth;

import java.io.Closeable;
import java.util.List;
import java.util.UUID;

public interface GattClient extends Closeable {
    List<Identified> getServices();

    UUID getUuid();
}
