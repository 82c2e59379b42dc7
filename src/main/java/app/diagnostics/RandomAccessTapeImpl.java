/*
 * Forwards each RandomAccessTape call to a RandomAccessFile that is opened lazily on first use,
 * creating the file if it is absent. Most methods rethrow IOException unchecked through rethrow;
 * readByte and writeByte let it propagate as declared.
 */
package app.diagnostics;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class RandomAccessTapeImpl implements RandomAccessTape {
    private final Lazy lazyFile;

    public RandomAccessTapeImpl(final File file) {
        this.lazyFile = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // "rwd" mode writes content changes synchronously to the storage device on
                    // each write.
                    return new RandomAccessFile(file, "rwd");
                } catch (IOException e) {
                    // If opening fails, the exception escapes getValue and the lazy stays
                    // uninitialized, so the next call tries to open again.
                    throw rethrow(e);
                }
            }
        });
    }

    private final RandomAccessFile getFile() {
        return (RandomAccessFile) this.lazyFile.getValue();
    }

    @Override
    public TapeChannel getChannel() {
        TapeChannel.TapeChannelFactory tapeChannelFactory = TapeChannel.COMPANION;
        // RandomAccessFile returns the same FileChannel every time, and its position is the file
        // pointer; only the TapeChannel wrapper is new on each call.
        FileChannel channel = getFile().getChannel();
        return tapeChannelFactory.wrap(channel);
    }

    @Override
    public long getLength() {
        try {
            return getFile().length();
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    @Override
    public long getPosition() {
        try {
            return getFile().getFilePointer();
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    @Override
    public byte readByte() throws IOException {
        return getFile().readByte();
    }

    @Override
    public long readLong() {
        try {
            // Reads eight bytes, big-endian. If fewer than eight remain, the EOFException is
            // rethrown unchecked.
            return getFile().readLong();
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    @Override
    public void seek(long pos) {
        try {
            getFile().seek(pos);
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    @Override
    public void write(byte[] bytes, int offset, int length) {
        try {
            getFile().write(bytes, offset, length);
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    @Override
    public void writeByte(byte value) throws IOException {
        getFile().writeByte(value);
    }

    @Override
    public void writeLong(long value) {
        try {
            getFile().writeLong(value);
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    @Override
    public void close() throws IOException {
        // Checking isInitialized avoids opening the file, and so creating it, just to close it; a
        // repeated close has no effect.
        if (this.lazyFile.isInitialized()) {
            getFile().close();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
