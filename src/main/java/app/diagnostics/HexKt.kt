@file:JvmName("HexKt")

package app.diagnostics

import java.util.Locale

/**
 * Masking with 0xff keeps negative bytes as two digits: -1 gives FF, 10 gives 0A.
 */
fun ByteArray.toHex(offset: Int = 0, size: Int = this.size): String =
    drop(offset)
        .take(size)
        .joinToString(separator = "") { (it.toInt() and 0xff).toString(16).padStart(2, '0') }
        .uppercase(Locale.ROOT)
