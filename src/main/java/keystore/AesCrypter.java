/*
 * Wraps one AES key as a Crypter that encrypts and decrypts whole blocks in CBC mode without
 * padding, always starting from the all-zero IV. A single Cipher is created on first use and
 * shared, so every operation locks on its holder, re-initialises the Cipher and finishes in one
 * doFinal. No chaining state carries from one call to the next.
 */
package keystore;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public final class AesCrypter implements Crypter {
    private final SecretKey key;
    private final kotlin.Lazy<Cipher> ciphers;

    public AesCrypter(SecretKey key) {
        this.key = key;
        this.ciphers = kotlin.LazyKt.lazy(() -> {
            try {
                return Cipher.getInstance("AES/CBC/NoPadding");
            } catch (GeneralSecurityException ex) {
                throw sneakyThrow(ex);
            }
        });
    }

    // Encrypts a zero block with the key and returns its first three bytes.
    @Override
    public byte[] checkValue() {
        try {
            byte[] result;
            // init and doFinal on the shared Cipher must run together, because another thread
            // re-initialising in between would corrupt the result.
            synchronized (ciphers) {
                Cipher cipher = ciphers.getValue();
                cipher.init(1, key, CipherParams.getZeroIv());
                result = cipher.doFinal(CipherParams.getZeroBlock());
            }
            return kotlin.collections.CollectionsKt.toByteArray(kotlin.collections.ArraysKt.take(result, 3));
        } catch (GeneralSecurityException ex) {
            throw sneakyThrow(ex);
        }
    }

    @Override
    public void encrypt(byte[] bytes, int offset, int count, byte[] dst, int dstOffset) {
        try {
            try {
                synchronized (ciphers) {
                    Cipher cipher = ciphers.getValue();
                    cipher.init(1, key, CipherParams.getZeroIv());
                    // With NoPadding, count must be a multiple of 16; otherwise doFinal throws and
                    // the caller gets an IOException, thrown unchecked since encrypt declares
                    // none.
                    cipher.doFinal(bytes, offset, count, dst, dstOffset);
                }
            } catch (IllegalStateException ex) {
                throw new IOException("Error encrypting command", ex);
            } catch (GeneralSecurityException ex2) {
                throw new IOException("Error encrypting command", ex2);
            }
        } catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }

    @Override
    public void decrypt(byte[] bytes, int offset, int count, byte[] dst, int dstOffset) throws IOException {
        try {
            synchronized (ciphers) {
                Cipher cipher = ciphers.getValue();
                // Mode 2 is Cipher.DECRYPT_MODE; the zero IV matches the one encrypt uses, so data
                // from encrypt round-trips when it is passed in the same chunks.
                cipher.init(2, key, CipherParams.getZeroIv());
                cipher.doFinal(bytes, offset, count, dst, dstOffset);
            }
        } catch (IllegalStateException ex) {
            throw new IOException("Error decrypting command", ex);
        } catch (GeneralSecurityException ex2) {
            throw new IOException("Error decrypting command", ex2);
        }
    }

    @Override
    public int blockSize() {
        return 16;
    }

    /**
     * Rethrows any Throwable without wrapping; the unchecked cast lets a checked exception escape
     * methods that do not declare it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
