/*
 * Closeable source whose read returns the next frame as a ByteSource.
 */
package app.bluetooth;

import app.diagnostics.ByteSource;

import java.io.Closeable;

public interface FrameReader extends Closeable {
    ByteSource read();
}
