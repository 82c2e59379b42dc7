/*
 * Keeps log text in a fixed-size ring on a RandomAccessTape, created lazily by bufferSupplier, and
 * copies it to a File through fileWriter. The tape's 8-byte header holds the write offset after
 * every chunk, so a reopened tape resumes where it stopped. close releases the tape only if append
 * or writeTo already created it.
 */
package app.diagnostics

import java.io.File
import kotlin.math.min

class BufferedFileWriter(
        private val limit: Long,
        private val bufferSupplier: () -> RandomAccessTape,
        private val fileWriter: (File, (TapeChannel) -> Unit) -> Unit
) : LogWriter {

    // The first 8 bytes of the tape hold the current write offset; data wraps around after them.
    private val buffer = lazy {
        val buffer = bufferSupplier()
        // A tape of 8 bytes or fewer has no header, so the offset falls back to 0, which the check
        // below rejects.
        val offset = if(buffer.length > 8) buffer.let {
            it.seek(0)
            it.readLong()
        } else 0L
        // An out-of-range offset is reset by writing 8 into the header, which leaves the position
        // at 8. For example, a new empty tape reads 0 and starts writing at 8.
        if(offset !in 8..buffer.length) buffer.let {
            it.seek(0)
            it.writeLong(8)
        } else buffer.seek(offset)
        buffer
    }

    /**
     * The new position is stored in the header after each chunk, then the tape seeks back so the
     * next write continues there.
     */
    private fun writeChunk(b: RandomAccessTape, bs: ByteArray, off: Int, len: Int) {
        b.write(bs, off, len)
        val position = b.position
        b.seek(0)
        b.writeLong(position)
        b.seek(position)
    }

    override fun append(s: String) {
        val bytes = s.toByteArray()
        if(bytes.isNotEmpty()) {
            var offset = 0
            // Chunks stop at limit and writing wraps to 8, over the oldest data. With limit 100
            // and position 95, 10 bytes go as 5, then a seek to 8, then 5 more, so the header ends
            // at 13.
            while(offset < bytes.size) {
                val remaining = (limit - buffer.value.position).toInt()
                if(remaining > 0) {
                    val chunkLength = min(bytes.size - offset, remaining)
                    writeChunk(buffer.value, bytes, offset, chunkLength)
                    offset += chunkLength
                } else buffer.value.seek(8)
            }
        }
    }

    override fun close() {
        synchronized(this) {
            if(buffer.isInitialized()) {
                buffer.value.close()
                buffer.value.channel.close()
            }
        }
    }

    override fun writeTo(file: File) {
        if(!file.exists())
            file.createNewFile()
        fileWriter(file) { supplierBuffer ->
            supplierBuffer.truncate(supplierBuffer.size())
            val targetBuffer = buffer.value.channel
            val position = buffer.value.position
            val length =
                    if(position > 8) {
                        targetBuffer.run { transferFrom(supplierBuffer, position, size()) }
                        position - 8
                    }
                    else targetBuffer.run { size() - 8 }
            targetBuffer.transferFrom(supplierBuffer, 8, length)
        }
    }

}
