/*
 * Array-backed TlvElement that keeps a reference to the caller's buffer plus the value's offset
 * and size, without copying. Iteration, get, decodeString and read all address data[offset] up to
 * data[offset + size - 1], so later writes to that buffer show through every accessor.
 */
package printer.link;

import java.nio.charset.Charset;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class TlvElementImpl implements TlvElement {

    private final long tag;
    private final int tagClass;
    private final long length;
    private final byte[] data;
    private final int offset;
    private final int size;

    public TlvElementImpl(long tag, int tagClass, long length, byte[] data, int offset, int size) {
        super();
        this.tag = tag;
        this.tagClass = tagClass;
        this.length = length;
        this.data = data;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public long getTag() {
        return this.tag;
    }

    @Override
    public int getTagClass() {
        return this.tagClass;
    }

    @Override
    public int getDataSize() {
        return this.size;
    }

    @Override
    public String decodeString(Charset charset) {
        // Decodes exactly size bytes starting at offset; String replaces malformed input for the
        // charset rather than throwing.
        return new String(this.data, this.offset, this.getDataSize(), charset);
    }

    @Override
    public long getLength() {
        return this.length;
    }

    @Override
    public byte get(int index) {
        // The index is relative to the value start, so get(0) is data[offset], and valid indexes
        // run from 0 to getDataSize() - 1.
        return this.data[this.offset + index];
    }

    @Override
    public Iterator<Byte> iterator() {
        return new TlvElementImpl.ByteIterator();
    }

    @Override
    public TlvReader read() {
        // Parses nested items from this element's value bytes only, for a value that is itself
        // TLV-encoded.
        return TlvReader.Companion.newReader(this.data, this.offset, this.getDataSize());
    }

    
    /**
     * Each iterator() call creates a new ByteIterator whose index starts at 0, so every pass
     * restarts at the first value byte.
     */
    public final class ByteIterator implements Iterator<Byte>, KMappedMarker {

        private int index;

        @Override
        public Byte next() {
            byte[] data = TlvElementImpl.this.data;
            int offset = TlvElementImpl.this.offset;
            int current = this.index;
            byte value = data[offset + current];
            this.index = current + 1;
            return value;
        }

        @Override
        public boolean hasNext() {
            // Bounded by the value size, not by the length of the shared array.
            return this.index < TlvElementImpl.this.getDataSize();
        }

        @Override
        public void remove() {
            // Elements are read-only views, so removal is refused.
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
