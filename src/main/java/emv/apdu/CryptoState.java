/*
 * Shared crypto helpers: one SecureRandom for the process, and a per-thread holder in which
 * callers cache a SHA-256 digest, because MessageDigest instances are not thread-safe.
 */
package emv.apdu;

import java.security.MessageDigest;
import java.security.SecureRandom;

public final class CryptoState {
    public final static SecureRandom getRandom(){
        return CryptoState.RANDOM;
    }

    public final static ThreadLocal getDigestHolder(){
        return CryptoState.DIGEST_HOLDER;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ThreadLocal<MessageDigest> DIGEST_HOLDER = new ThreadLocal<>();
}
