/*
 * Read-only indexed byte sequence. The companion wraps arrays as ByteArraySource views, and the
 * two static helpers fill in Kotlin default arguments from a bit mask.
 */
package app.diagnostics;

public interface ByteSource {
    final ByteSourceCompanion COMPANION = ByteSourceCompanion.INSTANCE;

    byte[] copyRange(int from, int to);

    byte get(int index);

    int getSize();

    final class ByteSourceCompanion {
        public static final ByteSourceCompanion INSTANCE = new ByteSourceCompanion();

        private ByteSourceCompanion() {
        }

        public final ByteSource wrap(byte[] bytes, int offset, int size) {
            return new ByteArraySource(bytes, offset, size);
        }

        /**
         * Bit 2 sets offset to 0, and bit 4 sets size to the whole array's length, so mask 6 wraps
         * all of bytes.
         */
        public static ByteSource wrap$default(ByteSourceCompanion byteSourceCompanion, byte[] bytes, int offset, int size, int mask, Object marker) {
            if ((mask & 2) != 0) {
                offset = 0;
            }
            if ((mask & 4) != 0) {
                size = bytes.length;
            }
            return byteSourceCompanion.wrap(bytes, offset, size);
        }
    }

    final class ByteSourceDefaults {
        /**
         * A non-null marker throws. Bit 1 sets from to 0 and bit 2 sets to to getSize(), so mask 3
         * copies the whole source.
         */
        public static byte[] copyRange(ByteSource source, int from, int to, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: copyOfRange");
            }
            if ((mask & 1) != 0) {
                from = 0;
            }
            if ((mask & 2) != 0) {
                to = source.getSize();
            }
            return source.copyRange(from, to);
        }
    }
}
