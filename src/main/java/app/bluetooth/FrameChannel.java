/*
 * A closeable channel of frames. Callers write byte ranges, open a ByteSource stream for a
 * ChannelToken holder, ask whether a holder is accepted, and can fail the channel with an error.
 */
package app.bluetooth;

import app.diagnostics.ByteSource;

import java.io.Closeable;

public interface FrameChannel extends Closeable {
    void write(final byte[] buf, final int start, final int length);

    ByteSource openStream(final ChannelToken holder);

    ChannelToken getHolder();

    boolean accepts(final ChannelToken holder);

    void fail(final Throwable e);

    final class DefaultArgs {
        /**
         * Applies default arguments from mask i3: bit 2 sets the start to 0 and bit 4 sets the
         * length to the array length. For example, mask 6 on a 10-byte array writes bytes 0 to 9.
         * A non-null obj throws.
         */
        public static void write(FrameChannel frameChannel, byte[] bArr, int i, int i2, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: push");
            }
            if ((i3 & 2) != 0) {
                i = 0;
            }
            if ((i3 & 4) != 0) {
                i2 = bArr.length;
            }
            frameChannel.write(bArr, i, i2);
        }
    }
}
