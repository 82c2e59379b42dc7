/*
 * Holds a finished request frame as a slice of a byte array and writes that slice to a FrameWriter
 * as one frame.
 */
package emv.apdu;

import app.bluetooth.FrameWriter;
import app.diagnostics.ByteSource;
import java.io.IOException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RequestFrame implements Request
{
    private final byte[] buffer;
    private final int offset;
    private final int length;

    public RequestFrame(byte[] buffer, int offset, int length)
    {
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Mask bit 2 resets offset to 0 and bit 4 uses the whole array length; the factories pass 6 to
     * send the entire array.
     */
    public RequestFrame(byte[] buffer, int offset, int length, int mask, DefaultConstructorMarker marker)
    {
        this(buffer, (mask & 2) != 0 ? 0 : offset, (mask & 4) != 0 ? buffer.length : length);
    }

    @Override
    public void writeTo(FrameWriter writer) throws IOException
    {
        writer.writeFrame(ByteSource.COMPANION.wrap(this.buffer, this.offset, this.length));
    }
}
