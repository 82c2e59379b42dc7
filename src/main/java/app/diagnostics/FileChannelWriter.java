/*
 * Adapts a FileChannel to both TapeChannel and WritableByteChannel by forwarding each call to the
 * wrapped channel. TapeChannel methods declare no checked exceptions, so their IOExceptions are
 * rethrown unchecked through sneakyThrow. close and write still declare IOException and let it
 * propagate normally.
 */
package app.diagnostics;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

public final class FileChannelWriter implements TapeChannel, WritableByteChannel {
    private final FileChannel channel;

    public FileChannelWriter(FileChannel fileChannel) {
        this.channel = fileChannel;
    }

    @Override // app.diagnostics.TapeChannel
    public void truncate(long position) {
        try {
            // Moves the channel position to the given offset and leaves the file size unchanged,
            // so the next write starts at that offset.
            this.channel.position(position);
        } catch (IOException e) {
            // sneakyThrow always throws, so this throw is never reached; it only lets the compiler
            // accept a method with no return path.
            throw sneakyThrow(e);
        }
    }

    @Override // java.nio.channels.Channel
    public void close() throws IOException {
        this.channel.close();
    }

    @Override // app.diagnostics.TapeChannel
    public long size() {
        try {
            return this.channel.size();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override // java.nio.channels.Channel
    public boolean isOpen() {
        return this.channel.isOpen();
    }

    @Override // app.diagnostics.TapeChannel
    public void transferFrom(TapeChannel tapeChannel, long position, long count) {
        try {
            // Copies up to count bytes of this file, starting at position, into the given channel;
            // FileChannel.transferTo leaves this channel's own position unchanged.
            this.channel.transferTo(position, count, tapeChannel);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override // java.nio.channels.WritableByteChannel
    public int write(ByteBuffer byteBuffer) throws IOException {
        return this.channel.write(byteBuffer);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates
        // unchanged without being wrapped.
        throw (T) thrown;
    }
}
