/*
 * Assembles a frame from a type, an id and an optional payload slice, in the layout ContainerImpl
 * reads: type byte, big-endian id, a status byte left at 0, big-endian payload length, payload and
 * a checksum byte. setPayload returns the builder, so it can be chained before build.
 */
package emv.apdu;

import kotlin.collections.ArraysKt;
import printer.link.Checksums;

public final class FrameBuilder
{
    private final short type;
    private final int id;
    private byte[] payload;
    private int payloadOffset, payloadLength;

    public FrameBuilder(short type, int id)
    {
        this.type = type;
        this.id = id;

        this.payload = new byte[0];
        this.payloadOffset = this.payloadLength = 0;
    }

    /** setPayload$default under the name the pinpad driver (app.card.session.ActionReducer) calls it by. */
    public static FrameBuilder withPayload$default(FrameBuilder builder, byte[] payload, int offset, int length, int mask, Object unused)
    {
        return setPayload$default(builder, payload, offset, length, mask, unused);
    }

    public static FrameBuilder setPayload$default(FrameBuilder builder, byte[] payload, int offset, int length, int mask, Object unused)
    {
        if ((mask & 2) != 0)
        {
            offset = 0;
        }

        return builder.setPayload(payload, offset, (mask & 4) != 0 ? payload.length - offset : length);
    }

    /**
     * Keeps a reference to the array rather than a copy; its bytes are copied only when build
     * runs.
     */
    public final FrameBuilder setPayload(byte[] payload, int offset, int length)
    {
        this.payload = payload;
        this.payloadOffset = offset;
        this.payloadLength = length;

        return this;
    }

    public final Container build()
    {
        // Example: a 3-byte payload gives a 10-byte frame, with the header in bytes 0 to 5, the
        // payload in 6 to 8 and the checksum in 9; only the low byte of type is kept.
        final byte[] frame = new byte[this.payloadLength + 7];
        frame[0] = (byte)this.type;

        frame[1] = (byte)(0xff & this.id >> 8);
        frame[2] = (byte)(0xff & this.id);

        frame[4] = (byte)(0xff & this.payloadLength >> 8);
        frame[5] = (byte)(0xff & this.payloadLength);

        System.arraycopy(this.payload, this.payloadOffset, frame, 6, this.payloadLength);
        frame[ArraysKt.getLastIndex(frame)] = Checksums.xor$default(frame, 0, ArraysKt.getLastIndex(frame), 1, null);

        return new ContainerImpl(frame, 0, 0, 6, null);
    }
}
