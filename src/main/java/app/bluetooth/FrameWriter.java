/*
 * Closeable sink that writes one ByteSource frame per call and may throw IOException.
 */
package app.bluetooth;

import app.diagnostics.ByteSource;

import java.io.Closeable;
import java.io.IOException;

public interface FrameWriter extends Closeable {
    void writeFrame(final ByteSource source) throws IOException;
}
