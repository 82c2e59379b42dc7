/*
 * Computes a one-byte XOR checksum over a range of a byte array.
 */
package printer.link;

import java.util.Iterator;

import kotlin.collections.ArraysKt;

import kotlin.sequences.SequencesKt;

public final class Checksums {

    public static final byte xor(byte[] byteArray, int offset, int length) {
        int result = 0;
        // Walks the array as a lazy sequence, dropping offset bytes and taking at most length
        // bytes, so a range running past the end just folds fewer bytes. Example: bytes 0x01,
        // 0x03, 0x04 give 0x01^0x03 = 0x02, then 0x02^0x04 = 0x06. An empty range returns 0.
        for(Iterator iterator = SequencesKt.take(SequencesKt.drop(ArraysKt.asSequence(byteArray), offset), length).iterator(); iterator.hasNext();) {
            result ^= (((Number)iterator.next()).byteValue() & 0xFF);
        }
        return (byte)result;
    }

    /**
     * Default-argument bridge: mask bit 1 sets offset to 0, and bit 2 sets length to the rest of
     * the array after offset.
     */
    public static byte xor$default(byte[] byteArray, int offset, int length, int mask, Object marker) {
        if((mask & 1) != 0) {
            offset = 0;
        }
        if((mask & 2) != 0) {
            length = byteArray.length - offset;
        }
        return Checksums.xor(byteArray, offset, length);
    }
}
