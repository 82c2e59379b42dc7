package keystore;

import java.io.IOException;

public interface Crypter {
    byte[] checkValue();

    /**
     * What the host answers a reader's key verification with: the key's check value (the first
     * bytes of a zero block enciphered under it), never the key itself.
     */
    default byte[] getData() {
        return checkValue();
    }

    void encrypt(byte[] bytes, int offset, int count, byte[] dst, int dstOffset);

    void decrypt(byte[] bytes, int offset, int count, byte[] dst, int dstOffset) throws IOException;

    int blockSize();

    public final class CrypterDefaults {
        // Applies default arguments to encrypt: each set bit in mask replaces the matching argument with its default.
        public static void encrypt(Crypter crypter, byte[] bytes, int offset, int count, byte[] dst, int dstOffset, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: encrypt");
            }
            if ((mask & 2) != 0) {
                offset = 0;
            }
            crypter.encrypt(bytes, offset, (mask & 4) != 0 ? bytes.length - offset : count, dst, (mask & 0x10) != 0 ? 0 : dstOffset);
        }
    }
}
