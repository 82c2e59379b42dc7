package app.state

/**
 * The plaintext block PairingKeyExchange.encryptKey enciphers under the session key to give the
 * key's check value: one AES block of zeros.
 */
internal object CipherInput {
    fun block(): ByteArray = ByteArray(16)
}
