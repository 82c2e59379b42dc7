/*
 * Pull-style reader over encoded TLV bytes, in which each next() returns the following element or
 * null at the end. The Companion's newReader builds a TlvReaderImpl over limit bytes starting at
 * offset.
 */
package printer.link;

public interface TlvReader {

    public static final Companion Companion = TlvReader.Companion.$$INSTANCE;

    TlvElement next();

    
    public static final class Companion {

        public static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }

        public final TlvReader newReader(byte[] bytes, int offset, int limit) {
            return new TlvReaderImpl(bytes, offset, limit);
        }
    }

}
