package emv.apdu;

import app.bluetooth.FrameWriter;
import java.io.IOException;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import keystore.Crypter;
import kotlin.sequences.Sequence;
import printer.link.TlvReader;

/**
 * View over one frame: a six-byte header, then the payload, then a trailing checksum byte.
 */
public interface Container
{
    short getType();

    /**
     * The frame's sequence number, which a reply repeats from its request: FrameBuilder writes the
     * driver's sequence counter into the type byte.
     */
    default int getSequence() {
        return getType();
    }

    byte get(int index);

    Sequence<Byte> getPayloadIterable();

    /** The payload bytes under the name the V2 driver's pairing handlers read. */
    default Sequence<Byte> getData() {
        return getPayloadIterable();
    }

    final class Factory
    {
        /**
         * Mask bit 2 sets offset to 0. Mask bit 4 sets length to the full buffer length, not the
         * length remaining after offset.
         */
        public static Container create$default(Factory factory, byte[] buffer, int offset, int length, int mask, Object unused)
        {
            return factory.create(buffer, (mask & 2) != 0 ? 0 : offset, (mask & 4) != 0 ? buffer.length : length);
        }

        public final Container create(byte[] buffer, int offset, int length)
        {
            return new ContainerImpl(buffer, offset, length);
        }
        public static final Factory INSTANCE = new Factory();

        private Factory()
        {
        }
    }
    Factory FACTORY = Factory.INSTANCE;

    void writeTo(FrameWriter writer) throws IOException;

    int getPayloadLength();

    /** The payload length under the name the pinpad driver's card status check reads. */
    default int getLength() {
        return getPayloadLength();
    }

    int getId();

    int getStatus();

    /**
     * Wraps this frame as a Request, encrypted when a key is given and plain otherwise.
     */
    Request decrypt(Crypter key, int nonce) throws DigestException, NoSuchAlgorithmException;

    byte[] getBytes();

    boolean isValid();

    TlvReader getPayloadSlice();

    boolean isEmpty();

    /**
     * A frame the reader sends of its own accord (its type 0, as fixSignedData makes the reader's
     * transaction end, or in the reader's range, 0x80 and up) stands alone; the host numbers its
     * requests from 1 to 127 and the answers carry that type.
     */
    default boolean isFinal() {
        return getType() == 0 || (getType() & 0x80) != 0;
    }
}
