/*
 * Shared 16-byte all-zero IV and block for AesCrypter; the block array is returned itself, so it
 * must not be written.
 */
package keystore;

import javax.crypto.spec.IvParameterSpec;

public final class CipherParams {
    private static final IvParameterSpec zeroIv = new IvParameterSpec(new byte[16]);
    private static final byte[] zeroBlock = new byte[16];

    public static final IvParameterSpec getZeroIv() {
        return zeroIv;
    }

    public static final byte[] getZeroBlock() {
        return zeroBlock;
    }
}
