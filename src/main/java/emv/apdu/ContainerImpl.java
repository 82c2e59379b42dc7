/*
 * Reads a raw frame in place from a slice of a byte array. The layout is one type byte, a two-byte
 * big-endian id, one status byte, a two-byte big-endian payload length, the payload, and a
 * trailing checksum byte. Header fields and the checksum test are computed once in the
 * constructor, while payload accessors read the shared array directly. The frame can be written
 * out unchanged, or wrapped as the payload of a new plain or encrypted request.
 */
package emv.apdu;

import app.bluetooth.FrameWriter;
import app.diagnostics.ByteSource;
import app.diagnostics.HexKt;
import java.io.IOException;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import keystore.Crypter;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import printer.link.Checksums;
import printer.link.TlvReader;

public final class ContainerImpl implements Container
{
    private final byte[] buffer;
    private final int offset, length;
    private final int status, id, payloadLength;
    private final short type;
    private final boolean empty, valid;

    /**
     * Header bytes are read eagerly, so the array must hold at least six bytes from offset, and
     * the checksum test needs a length of at least one.
     */
    public ContainerImpl(byte[] buffer, int offset, int length)
    {
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
        this.type = (short)(0xff & buffer[offset]);
        this.id = (0xff & this.buffer[this.offset + 1]) << 8 | 0xff & this.buffer[this.offset + 2];
        this.status = 0xff & this.buffer[this.offset + 3];
        this.payloadLength = (0xff & this.buffer[this.offset + 4]) << 8 | 0xff & this.buffer[this.offset + 5];
        // The last byte is a checksum over everything before it
        this.valid = Checksums.xor(this.buffer, this.offset, this.length - 1) == this.buffer[this.offset + this.length - 1];
        // Type 0 alone marks the frame as empty; the payload length is not consulted.
        this.empty = this.getType() == 0;
    }

    /**
     * Mask bit 2 resets offset to 0 and bit 4 takes the full array length, so mask 6 covers the
     * entire array.
     */
    public ContainerImpl(byte[] buffer, int offset, int length, int mask, DefaultConstructorMarker marker)
    {
        this(buffer, (mask & 2) != 0 ? 0 : offset, (mask & 4) != 0 ? buffer.length : length);
    }

    public final int getId()
    {
        return this.id;
    }

    public final byte[] getBytes()
    {
        return ArraysKt.copyOfRange(this.buffer, this.offset, this.offset + this.length);
    }

    public final boolean isEmpty()
    {
        return this.empty;
    }

    public final short getType()
    {
        return type;
    }

    public final byte get(int index)
    {
        return this.buffer[this.offset + 6 + index];
    }

    public final int getStatus()
    {
        return this.status;
    }

    /**
     * Without a key, the whole frame, header and checksum included, becomes the payload of a plain
     * request; with a key it is encrypted, and the frame's type is sent as the command code.
     */
    public final Request decrypt(Crypter key, int nonce) throws DigestException, NoSuchAlgorithmException
    {
        return key == null ? Request.FACTORY.createPlain(this.buffer, this.offset, this.length) : Request.FACTORY.encrypt(key,
                nonce, this.getType(), this.buffer, this.offset, this.length);
    }

    public final boolean isValid()
    {
        return this.valid;
    }

    public final TlvReader getPayloadSlice()
    {
        return TlvReader.Companion.newReader(this.buffer, this.offset + 6, this.getPayloadLength());
    }

    public String toString() { return "0x" + HexKt.toHex(this.buffer, this.offset, this.length); }

    @Override
    public void writeTo(FrameWriter writer) throws IOException {
        writer.writeFrame(ByteSource.COMPANION.wrap(this.buffer, this.offset, this.length));
    }
    @Override
    public int getPayloadLength() {
        return this.payloadLength;
    }

    @Override
    public Sequence<Byte> getPayloadIterable()
    {
        return SequencesKt.take(SequencesKt.drop(ArraysKt.asSequence(this.buffer), this.offset + 6),
                this.getPayloadLength());
    }
}
