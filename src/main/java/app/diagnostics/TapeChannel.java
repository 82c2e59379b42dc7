/*
 * A WritableByteChannel extended with size, truncate and transfer from another tape.
 * TapeChannelFactory.wrap adapts a FileChannel as a FileChannelWriter; LogWriter and
 * RandomAccessTapeImpl both get their channels this way.
 */
package app.diagnostics;

import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

public interface TapeChannel extends WritableByteChannel {
    final TapeChannelFactory COMPANION = TapeChannelFactory.INSTANCE;

    long size();

    void transferFrom(TapeChannel tapeChannel, long position, long count);

    void truncate(long size);

    static final class TapeChannelFactory {
        public static final TapeChannelFactory INSTANCE = new TapeChannelFactory();

        private TapeChannelFactory() {
        }

        public final TapeChannel wrap(FileChannel channel) {
            return new FileChannelWriter(channel);
        }
    }
}
