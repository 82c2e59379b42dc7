/*
 * Closeable session that sends frames with a retry count, can be told writing is finished, and can
 * be failed with an error.
 */
package app.bluetooth;

import app.diagnostics.ByteSource;

import java.io.Closeable;
import java.io.IOException;

public interface Session extends Closeable {
    void sendFrame(final ByteSource frame, final int retries) throws IOException;

    void finishWriting();

    void fail(final Throwable e);
}
