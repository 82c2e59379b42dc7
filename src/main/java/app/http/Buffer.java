package app.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/** Bytes written in, then read out once as a stream (a multipart body's content). */
public final class Buffer extends InputStream {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private byte[] data;
    private int position;

    public long size() {
        return written.size();
    }

    /** Copies up to length bytes of the stream into the buffer. */
    public void writeFrom(InputStream in, long length) {
        try (InputStream stream = in) {
            byte[] chunk = new byte[8192];
            long left = length;
            int n;
            while (left > 0 && (n = stream.read(chunk, 0, (int) Math.min(chunk.length, left))) != -1) {
                written.write(chunk, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public int read() {
        if (data == null) {
            data = written.toByteArray();
        }
        return position < data.length ? data[position++] & 0xff : -1;
    }
}
