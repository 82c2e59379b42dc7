/*
 * Keeps AES secret keys in a password-protected KeyStore that is mirrored to a file in the app's
 * files directory. The constructor loads the file or starts empty, each putKeyEntry rewrites the
 * whole file, and getSecretKey reads only from memory; one password protects both the file and
 * every entry.
 */
package keystore

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.KeyStore
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class PersistentKeyStore(
    context: Context,
    private val password: String,
    keyStore: KeyStore
) : AbstractKeyVault(keyStore) {
    private val keychainFile = File(context.filesDir, "mirivo-reader.keychain")

    init {
        var loaded = false
        if (keychainFile.exists()) {
            try {
                FileInputStream(keychainFile).use { stream ->
                    keyStore.load(stream, password.toCharArray())
                }
                loaded = true
            } catch (e: IOException) {
                // An unreadable keychain is discarded and an empty store is used instead
                keychainFile.delete()
            }
        }
        if (!loaded) {
            // A KeyStore must be loaded before use; passing null starts it empty, covering both a
            // missing and a discarded file.
            keyStore.load(null)
        }
    }

    override fun putKeyEntry(alias: String, key: ByteArray) {
        val protection = KeyStore.PasswordProtection(password.toCharArray())
        val entry = KeyStore.SecretKeyEntry(SecretKeySpec(key, "AES"))
        keyStore.setEntry(alias, entry, protection)
        // The whole store is written again after every insert, so the file matches memory after
        // each successful call.
        FileOutputStream(keychainFile).use { stream ->
            keyStore.store(stream, password.toCharArray())
        }
    }

    override fun getSecretKey(alias: String): SecretKey? {
        val protection = KeyStore.PasswordProtection(password.toCharArray())
        // An alias with no entry gives null, which becomes a null result.
        val entry = keyStore.getEntry(alias, protection) as KeyStore.SecretKeyEntry?
        return entry?.secretKey
    }
}
