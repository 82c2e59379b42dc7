/*
 * Turns chunks from a FrameReader into whole Response frames, keeping the current chunk and
 * position across calls so leftover bytes begin the next frame. It returns null when the reader
 * returns null, and a partly gathered frame then stays buffered for the next call.
 */
package emv.apdu;

import app.bluetooth.FrameReader;
import app.diagnostics.ByteSource;
import java.io.Closeable;
import java.io.IOException;

public final class ResponseStreamReader implements Closeable
{
    private int chunkPos;
    private byte[] chunk;
    private ResponseAccumulator accumulator;
    private final FrameReader source;

    public ResponseStreamReader(FrameReader source)
    {
        this.source = source;
        this.accumulator = new ResponseAccumulator();
        this.chunk = new byte[0];
    }

    @Override
    public void close() throws IOException
    {
        this.source.close();
    }

    public final Response readResponse()
    {
        while (!this.accumulator.isComplete())
        {
            if (this.chunkPos == this.chunk.length)
            {
                final FrameReader reader = this.source;
                final ByteSource received = reader.read();
                final byte[] bytes = received == null ? null : received.copyRange(0, received.getSize());

                if (bytes == null) {
                    return null;
                }

                this.chunk = bytes;
                this.chunkPos = 0;
            }

            // Mask 4 passes the rest of the chunk as length; the result is the new read position,
            // which stops at the frame's end.
            this.chunkPos = FrameAccumulator.append$default((FrameAccumulator)this.accumulator,
                    this.chunk, this.chunkPos, 0, 4, (Object)null);
        }

        final Response response = this.accumulator.build();
        this.accumulator = new ResponseAccumulator();
        return response;
    }
}
