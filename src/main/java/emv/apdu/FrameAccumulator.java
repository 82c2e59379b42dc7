/*
 * Gathers one frame from arbitrary chunks. It fills a six-byte header first; then it grows the
 * buffer to the header, plus the big-endian payload length from bytes 4 and 5, plus one checksum
 * byte. The frame is complete when the filled count reaches that size.
 */
package emv.apdu;

public abstract class FrameAccumulator<T>
{
    public static int append$default(FrameAccumulator accumulator, byte[] data, int offset, int length, int mask, Object unused)
    {
        if (unused != null)
        {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: append");
        }
        else
        {
            if ((mask & 2) != 0)
            {
                offset = 0;
            }

            if ((mask & 4) != 0)
            {
                length = data.length - offset;
            }

            return accumulator.feed(data, offset, length);
        }
    }

    public final int feed(byte[] data, int offset, int length)
    {
        // Takes at most what the current target size still needs, so bytes of a following frame
        // stay in data and the returned offset points at them.
        int copied = Math.min(this.size - this.filled, length);
        System.arraycopy(data, offset, this.buffer, this.filled, copied);
        this.filled += copied;
        // Once the 6-byte header is complete, grow the buffer to header + payload + checksum
        if (this.filled == this.size && this.filled == 6)
        {
            final int lengthHigh = this.buffer[4] & 255;
            final int lengthLow = this.buffer[5] & 255;
            // Example: length bytes 00 10 give 7 + 16 = 23. Fed 10 bytes at once, 6 fill the
            // header and 4 go into the new buffer, so filled becomes 10 and the call returns
            // offset + 10. Size is then at least 7, so this branch runs once per frame.
            this.size = 7 + ((lengthHigh << 8) + lengthLow);
            byte[] dest = new byte[this.size];
            System.arraycopy(this.buffer, 0, dest, 0, this.buffer.length);
            final int remaining = Math.min(this.size - 6, length - copied);
            System.arraycopy(data, offset + copied, dest, this.buffer.length, remaining);
            this.filled = remaining + this.buffer.length;
            this.buffer = dest;
            copied += remaining;
        }

        return offset + copied;
    }

    public final boolean isComplete()
    {
        return this.size == this.filled;
    }

    private int filled;
    private byte[] buffer;
    private int size = 6;

    public final byte[] getBuffer()
    {
        return this.buffer;
    }

    public FrameAccumulator()
    {
        this.buffer = new byte[6];
    }
}
