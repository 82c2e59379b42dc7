/*
 * Random-access file with byte, long and bulk access, seeking and a channel view; TapeFactory.open
 * returns a RandomAccessTapeImpl. Only readByte and writeByte declare IOException.
 */
package app.diagnostics;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public interface RandomAccessTape extends Closeable {
    final TapeFactory COMPANION = TapeFactory.INSTANCE;

    TapeChannel getChannel();

    long getLength();

    long getPosition();

    byte readByte() throws IOException;

    long readLong();

    void seek(long position);

    void write(byte[] bytes, int offset, int length);

    void writeByte(byte value) throws IOException;

    void writeLong(long value);

    static final class TapeFactory {
        public static final TapeFactory INSTANCE = new TapeFactory();

        private TapeFactory() {
        }

        /**
         * Opening here does not touch the disk, because the implementation opens its file lazily.
         */
        public final RandomAccessTape open(File file) {
            return new RandomAccessTapeImpl(file);
        }
    }
}
