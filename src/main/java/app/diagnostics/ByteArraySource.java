/*
 * Read-only view of size bytes of an array, starting at offset. Every index is relative to offset,
 * and reads go straight to the backing array.
 */
package app.diagnostics;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class ByteArraySource implements ByteSource {
    private final byte[] array;
    private final int offset;
    private final int size;

    public ByteArraySource(byte[] array, int offset, int size) {
        this.array = array;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public byte[] copyRange(int from, int to) {
        // The end is exclusive: with offset 4, from 1 and to 3 copies array[5] and array[6].
        return ArraysKt.copyOfRange(this.array, this.offset + from, this.offset + to);
    }

    @Override
    public byte get(int index) {
        return this.array[this.offset + index];
    }

    @Override
    public int getSize() {
        return this.size;
    }

    @Override
    public String toString() {
        // Prints "0x" followed by the hex of this window only, not the whole array.
        return Intrinsics.stringPlus("0x", HexKt.toHex(this.array, this.offset, getSize()));
    }
}
