/*
 * Turns chunks from a FrameReader into whole Container frames by feeding them to a
 * ContainerAccumulator until it is complete, then starts a fresh accumulator. The current chunk
 * and the position in it persist across calls, so bytes after one frame's end begin the next
 * frame.
 */
package emv.apdu;

import app.bluetooth.FrameReader;
import app.diagnostics.ByteSource;
import java.io.IOException;

public final class ContainerStreamReader implements ContainerStream
{
    private ContainerAccumulator accumulator;
    private int chunkPos;
    private byte[] chunk;
    private final FrameReader source;

    public ContainerStreamReader(FrameReader source)
    {
        this.source = source;
        this.accumulator = new ContainerAccumulator();
        this.chunk = new byte[0];
    }

    @Override
    public void close() throws IOException
    {
        this.source.close();
    }

    @Override
    public Container read()
    {
        while (!this.accumulator.isComplete())
        {
            if (this.chunkPos == this.chunk.length)
            {
                final FrameReader reader = this.source;
                final ByteSource received = reader.read();
                final byte[] bytes = received == null ? null : received.copyRange(0, received.getSize());

                // A null chunk ends this call with null; bytes already gathered stay in the
                // accumulator, so the next call resumes that frame.
                if (bytes == null) {
                    return null;
                }

                this.chunk = bytes;
                this.chunkPos = 0;
            }

            this.chunkPos = FrameAccumulator.append$default((FrameAccumulator) this.accumulator,
                    this.chunk, this.chunkPos, 0, 4, (Object) null);
        }

        final Container container = this.accumulator.build();
        this.accumulator = new ContainerAccumulator();
        return container;
    }
}
