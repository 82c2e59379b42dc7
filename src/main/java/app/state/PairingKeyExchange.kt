/*
 * Runs one side of an ECDH P-256 pairing. A lazily generated local key pair, a random 16-byte
 * value and the peer's public key feed AES-CMAC tags, a six-digit code and an HKDF-derived 32-byte
 * session key. State lives in nullable fields, so calls follow an order. checkMac first stores the
 * peer key and shared secret. setKey precedes verifyMac, which records the peer nonce that
 * getCounter needs. getIv, getCounter and getPublicKey throw until checkMac succeeds. Each
 * construction inserts the SpongyCastle provider at the front of the provider list so the "SC"
 * lookups resolve.
 */
package app.state

import logging.Logger

import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.Security

import javax.crypto.KeyAgreement

import org.spongycastle.crypto.digests.SHA256Digest
import org.spongycastle.crypto.engines.AESEngine
import org.spongycastle.crypto.generators.HKDFBytesGenerator
import org.spongycastle.crypto.macs.CMac
import org.spongycastle.crypto.params.HKDFParameters
import org.spongycastle.crypto.params.KeyParameter
import org.spongycastle.jce.ECNamedCurveTable
import org.spongycastle.jce.interfaces.ECPublicKey
import org.spongycastle.jce.provider.BouncyCastleProvider
import org.spongycastle.jce.spec.ECPublicKeySpec

internal class PairingKeyExchange : CryptoChannel {

    init {
        Security.insertProviderAt(BouncyCastleProvider(), 1)
    }

    /**
     * Holds the peer's encoded point without its leading byte, and stays null until checkMac
     * succeeds.
     */
    private var remotePublicKey: ByteArray? = null

    private var expectedMac: ByteArray? = null

    private var remoteNonce: ByteArray? = null

    /**
     * Holds the ECDH result set by checkMac, which is the only input key for sessionKey.
     */
    private var sharedSecret: ByteArray? = null

    private val keyPair by lazy(KeyPairSupplier)

    /**
     * Holds 16 random bytes that act as the AES-128 CMAC key in getIv and getCounter and are
     * returned by getPublicKey.
     */
    private val macKey by lazy(NonceSupplier)

    @get:JvmName("derivedSessionKey")
    private val sessionKey by lazy {
        val bytes = sharedSecret ?: throw IllegalStateException("Secret must be generated first")
        val hkdf = HKDFBytesGenerator(SHA256Digest())
        hkdf.init(HKDFParameters(bytes, ByteArray(0), "ENC".toByteArray()))
        ByteArray(32).also {
            hkdf.generateBytes(it, 0, it.size)
        }
    }

    /**
     * Decodes the peer point on the P-256 curve and agrees a secret with the local private key.
     * checkMac treats an IllegalArgumentException from here as a rejected key.
     */
    private fun deriveSharedSecret(publicKey: ByteArray): ByteArray {
        val params = ECNamedCurveTable.getParameterSpec("prime256v1")
        val publicKeyPoint = params.curve.decodePoint(publicKey)
        val publicKeySpec = ECPublicKeySpec(publicKeyPoint, params)
        val keyFactory = KeyFactory.getInstance("ECDH", "SC")
        val keyAgreement = KeyAgreement.getInstance("ECDH")
        keyAgreement.init(keyPair.private)
        keyAgreement.doPhase(keyFactory.generatePublic(publicKeySpec), true)
        return keyAgreement.generateSecret()
    }

    /**
     * Computes a CMAC over a, then b, then one zero byte. Argument order changes the tag, so
     * verifyMac (remote, local) and getIv (local, remote) differ.
     */
    private fun computeCmac(a: ByteArray, b: ByteArray, nonce: ByteArray): ByteArray {
        val cipher = CMac(AESEngine())
        cipher.init(KeyParameter(nonce))
        cipher.update(a, 0, a.size)
        cipher.update(b, 0, b.size)
        cipher.update(0)
        return ByteArray(16).also { cipher.doFinal(it, 0) }
    }

    /**
     * Uses the same CMAC chain as computeCmac, but nonce2 replaces the trailing zero byte. Masking
     * each byte with 255 stops sign extension, so 0xFF adds 255, not -1.
     */
    private fun computeNumericCode(a: ByteArray, b: ByteArray, nonce1: ByteArray, nonce2: ByteArray): Long {
        val cipher = CMac(AESEngine())
        cipher.init(KeyParameter(nonce1))
        cipher.update(a, 0, a.size)
        cipher.update(b, 0, b.size)
        cipher.update(nonce2, 0, nonce2.size)
        val bytes = ByteArray(16)
        cipher.doFinal(bytes, 0)
        // Last four MAC bytes as an unsigned big-endian value
        return bytes
                .slice(12..15)
                .fold(0L, { result, byte -> (result shl 8) or (byte.toLong() and 255L) })
    }

    /**
     * Encrypts the CipherInput block with AES-256 under the given key and keeps only the last 3 of
     * the 16 output bytes.
     */
    fun encryptKey(key: ByteArray): ByteArray {
        if (key.size != 32)
            throw IllegalArgumentException("Invalid key size. Must be 256 bits")
        return ByteArray(16).also { iv ->
            with(AESEngine()) {
                init(true, KeyParameter(key))
                processBlock(CipherInput.block(), 0, iv, 0)
            }
        }.takeLast(3).toByteArray()
    }

    override fun setKey(mac: ByteArray) {
        this.expectedMac = mac
    }

    override fun verifyMac(nonce: ByteArray): Boolean {
        val remotePublicKey = remotePublicKey
                ?: throw IllegalStateException("Remote public key value must be specified first")
        val localPublicKey = (keyPair.public as ECPublicKey).q.rawXCoord.encoded
        val actualMac = computeCmac(remotePublicKey, localPublicKey, nonce)
        // The peer nonce is stored only on a match, so getCounter keeps throwing after a failed
        // check.
        return (actualMac.contentEquals(expectedMac)).also {
            if(it) remoteNonce = nonce
        }
    }

    override fun getIv(): ByteArray {
        val localPublicKey = (keyPair.public as ECPublicKey).q.rawXCoord.encoded
        val remotePublicKey = remotePublicKey
                ?: throw IllegalStateException("Remote public key value must be specified first")
        return computeCmac(localPublicKey, remotePublicKey, macKey)
    }

    override fun getSessionKey(): ByteArray {
        val point = (keyPair.public as ECPublicKey).q
        // Compressed point: prefix 0x03 for odd Y, 0x02 for even Y, followed by X
        val sign: Byte = if (point.affineYCoord.encoded.last() % 2 != 0) 3 else 0x2
        return ByteArray(33).also {
            it[0] = sign
            point.affineXCoord.encoded.forEachIndexed { index, byte ->
                it[index + 1] = byte
            }
        }
    }

    override fun getCounter(): Int {
        val localPublicKey = (keyPair.public as ECPublicKey).q.rawXCoord.encoded
        val remotePublicKey = remotePublicKey
                ?: throw IllegalStateException("Remote public key value must be specified first")
        val remoteNonce = remoteNonce ?: throw IllegalStateException("Remote nonce value must be specified first")
        // The 32-bit value modulo 1000000 keeps six decimal digits. For example, 1234567 becomes
        // 234567 and 1000000 becomes 0.
        return (computeNumericCode(localPublicKey, remotePublicKey, macKey, remoteNonce) % 1000000L).toInt()
    }

    override fun getMac(): ByteArray = encryptKey(sessionKey)

    override fun getCipherText(): ByteArray = sessionKey

    override fun checkMac(publicKey: ByteArray): Boolean {
        return try {
            // The secret is derived before either field is assigned, so a rejected key leaves the
            // earlier state unchanged.
            sharedSecret = deriveSharedSecret(publicKey)
            remotePublicKey = publicKey.drop(1).toByteArray()
            true
        } catch (e: IllegalArgumentException) {
            Logger.Companion.create("BleManager").error("Invalid public key from the unit", e)
            false
        }
    }

    override fun getPublicKey(): ByteArray {
        if (remotePublicKey == null) throw IllegalStateException("Pair public key value must be specified first")
        return macKey
    }

    private object KeyPairSupplier : () -> KeyPair {
        /**
         * Generates a P-256 pair through the SC provider once per instance, on first use of
         * keyPair. Any ClassCastException is rethrown as AssertionError.
         */
        override fun invoke(): KeyPair = try {
            val ecSpec = ECNamedCurveTable.getParameterSpec("prime256v1")
            val g = KeyPairGenerator.getInstance("ECDH", "SC")
            g.initialize(ecSpec)
            g.generateKeyPair()
        } catch (e: ClassCastException) {
            throw AssertionError("Unexpected public key type")
        }
    }

    private object NonceSupplier : () -> ByteArray {
        override fun invoke(): ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }
    }

}
