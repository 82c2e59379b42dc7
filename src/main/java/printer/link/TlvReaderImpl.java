/*
 * Decodes BER-style tag-length-value items one after another from a window of a byte array, moving
 * a single cursor through tag bytes, length bytes and the value. Each next() parses one tag and
 * then one length, checks that the value fits inside the window, and returns an element that
 * shares the array. The cursor is the reader's only mutable state, and nested items are skipped
 * over, to be read through the returned element.
 */
package printer.link;

import java.io.IOException;

import kotlin.Triple;

public final class TlvReaderImpl implements TlvReader {

    private final byte[] bytes;
    private final int offset;
    private final int limit;
    private int position;

    public TlvReaderImpl(byte[] bytes, int offset, int limit) {
        super();
        this.bytes = bytes;
        this.offset = offset;
        this.limit = limit;
        this.position = offset;
    }

    // Short form below 0x80, otherwise the low bits give the number of length bytes
    private final int readLength() throws IOException {
        // Example: bytes 0x82 0x01 0x2C give count 2, then length 0x01, then (0x01 << 8) | 0x2C =
        // 300.
        long first = ((long)this.bytes[this.position++]) & 0xFFL;
        long count = first & 0x7FL;
        if((first & 0x80L) == 0x80L) {
            long remaining = count;
            long length = 0L;
            for(; remaining > 0L; --remaining) {
                length = (((long)this.bytes[this.position++]) & 0xFFL) | length << 8;
                // Checked after each byte, so any long-form length above 65535 fails. A first byte
                // of 0x80 has no following bytes and yields length 0.
                if(length > 0xFFFFL) {
                    throw new IOException("Length is too big");
                }
            }
            return (int)length;
        }
        return (int)count;
    }

    // Returns tag number, the top three bits of the first byte, and all raw tag bytes
    private final Triple<Long, Integer, Long> readTag() throws IOException {
        byte first = this.bytes[this.position];
        long rawTag = ((long)first) & 0xFFL;
        // The top three bits (class and constructed flag) become tagClass; for example, 0x6F gives
        // 0x60 >> 5 = 3.
        int tagClass = (first & 0xE0) >> 5;
        this.position++;
        Long shortTag = ((long)first) & 0xFFL;
        // All five low bits set marks a multi-byte tag; otherwise the tag number is those five
        // bits.
        if((shortTag & 0x1FL) == 0x1FL) {
            shortTag = null;
        }
        if(shortTag == null) {
            long tag = 0L;
            long current;
            do {
                byte next = this.bytes[this.position];
                current = ((long)next) & 0xFFL;
                this.position++;
                rawTag = rawTag << 8 | ((long)next) & 0xFFL;
                // Each following byte adds 7 bits, and a set high bit means another byte follows.
                // Example: 0x1F 0x81 0x01 gives tag (1 << 7) | 1 = 129 and raw tag 0x1F8101.
                tag = tag << 7 | 0x7FL & current;
                if(tag > 0xFFFFFFFFL) {
                    throw new IOException("Tag value is bigger than 4 bytes");
                }
            } while((current & 0x80L) == 0x80L);
            return new Triple<>(tag, tagClass, rawTag);
        }
        return new Triple<>(shortTag & 0x1FL, tagClass, rawTag);
    }

    @Override
    public TlvElement next() {
        try {
            // Returns null once the cursor reaches offset + limit; limit counts bytes from offset
            // and is not an end index.
            if(this.position >= this.offset + this.limit) {
                return null;
            }
            Triple<Long, Integer, Long> tag = this.readTag();
            int length = this.readLength();
            // Rejects a value that would run past the window end; for example, with offset 0,
            // limit 10 and position 4, at most 6 value bytes fit.
            if(length > this.offset + this.limit - this.position) {
                throw new IOException("Tag [" + tag + "] value size is bigger than buffer");
            }
            // The raw tag bytes fill the element's length slot, and the parsed length becomes its
            // data size.
            TlvElement element = TlvElement.Companion.create(tag.getFirst(), tag.getSecond(), tag.getThird(), this.bytes, this.position, length);
            // Moves past the value so the next call starts at the following item.
            this.position += length;
            return element;
        } catch(Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions that next() does not declare
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave a method that does not declare it; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
