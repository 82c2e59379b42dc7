/*
 * Closeable resource that reports a UUID identifying it.
 */
package app.bluetooth;

import java.io.Closeable;
import java.util.UUID;

public interface Identified extends Closeable {
    UUID getUuid();
}
