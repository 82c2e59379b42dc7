/*
 * Builds outgoing request frames and writes them out. Both factory methods produce type byte 17, a
 * flag byte whose high bit marks encryption, a big-endian body length, the body and a checksum
 * byte, wrapped in a RequestFrame over the whole array. The encrypted body carries a command code,
 * nonce, length, payload, padding and a SHA-256 digest, in the layout DecryptedResponseContainer
 * reads back.
 */
package emv.apdu;

import app.bluetooth.FrameWriter;
import java.io.IOException;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import keystore.Crypter;
import kotlin.collections.ArraysKt;
import printer.link.Checksums;

public interface Request
{
    void writeTo(FrameWriter writer) throws IOException;

    Factory FACTORY = Factory.INSTANCE;

    final class Factory
    {
        public final Request createPlain(byte[] queue, int offset, int length)
        {
            // Example: a 10-byte payload gives a 17-byte frame; bytes 2 and 3 stay 0.
            final byte[] data = new byte[6 + length + 1];
            data[0] = 17;
            data[1] = 0;

            data[4] = (byte) (0xff & (length >> 8));
            data[5] = (byte) (0xff & length);
            System.arraycopy(queue, offset, data, 6, length);

            data[ArraysKt.getLastIndex(data)] = Checksums.xor$default(data, 0, ArraysKt.getLastIndex(data), 1, null);
            return new RequestFrame(data, 0, 0, 6, null);
        }

        public final Request encrypt(Crypter cipher, int nonce, int commandCode,
                                     byte[] queue, int offset, int length) throws DigestException, NoSuchAlgorithmException {
            // Encrypted body: command code (2), nonce (4), payload length (2), payload,
            // random filler and a SHA-256 digest (32), padded to the cipher block size.
            int finalLength = length + 8 + 32;
            // Rounds up to whole cipher blocks and adds a full block when the length is already
            // aligned. With block size 16, payload 10 gives 50, rounded to 64, for a 71-byte
            // frame; payload 8 gives 48, also rounded to 64.
            int adjustedSize = finalLength + (cipher.blockSize() - finalLength % cipher.blockSize());
            byte[] data = new byte[adjustedSize + 6 + 1];

            // Random filling leaves random padding between the payload and the digest; header and
            // body fields are overwritten below.
            for (int i = 0; i < data.length; ++i) {
                data[i] = (byte)(CryptoState.getRandom().nextInt() & 0xff);
            }

            data[0] = 17;
            data[1] = -128;
            data[2] = 0;
            data[3] = 0;
            data[4] = (byte)(255 & adjustedSize >> 8);
            data[5] = (byte)(255 & adjustedSize);
            data[6] = (byte)(255 & commandCode >> 8);
            data[6 + 1] = (byte)(255 & commandCode);
            data[6 + 2] = (byte)(255 & nonce >> 24);
            data[6 + 3] = (byte)(255 & nonce >> 16);
            data[6 + 4] = (byte)(255 & nonce >> 8);
            data[6 + 5] = (byte)(255 & nonce);
            data[6 + 6] = (byte)(255 & length >> 8);
            data[6 + 7] = (byte)(255 & length);

            System.arraycopy(queue, offset, data, 6 + 8, length);

            MessageDigest digest = this.obtainDigest();
            // The digest covers the plaintext header, body fields, payload and padding, and sits
            // in the 32 bytes before the checksum slot, so it is encrypted with the body.
            digest.update(data, 0, data.length - 1 - 32);
            digest.digest(data, data.length - 1 - 32, 32);
            cipher.encrypt(data, 6, adjustedSize, data, 6);

            // The checksum is taken over the encrypted bytes, so it must come after encryption.
            data[ArraysKt.getLastIndex(data)] = Checksums.xor$default(data, 0, ArraysKt.getLastIndex(data), 1, null);
            return new RequestFrame(data, 0, 0, 6, null);
        }

        private MessageDigest obtainDigest() throws NoSuchAlgorithmException {
            var digest = (MessageDigest)CryptoState.getDigestHolder().get();
            if (digest == null) {
                digest = MessageDigest.getInstance("SHA-256");
                CryptoState.getDigestHolder().set(digest);
            }

            return digest;
        }

        private Factory()
        {
        }

        public static final Factory INSTANCE = new Factory();
    }
}
