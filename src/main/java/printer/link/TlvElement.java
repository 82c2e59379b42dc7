/*
 * One decoded tag-length-value item, exposed as a byte sequence over its value bytes, with tag
 * number, tag class, value size, string decoding, indexed access and a reader for nested items.
 * The Companion's create builds the array-backed TlvElementImpl that TlvReaderImpl returns.
 */
package printer.link;

import java.nio.charset.Charset;

import kotlin.sequences.Sequence;

public interface TlvElement extends Sequence<Byte> {

    public static final Companion Companion = TlvElement.Companion.$$INSTANCE;

    long getTag();

    int getTagClass();

    int getDataSize();

    String decodeString(Charset charset);

    /**
     * TlvReaderImpl fills this with the raw tag bytes; the value size comes from getDataSize.
     */
    long getLength();

    byte get(int index);

    TlvReader read();

    
    public static final class Companion {

        public static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }

        public final TlvElement create(long tag, int tagClass, long length, byte[] data, int offset, int size) {
            return new TlvElementImpl(tag, tagClass, length, data, offset, size);
        }
    }
}
