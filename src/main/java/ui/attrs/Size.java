/*
 * Assigns each size a fixed integer code and converts a raw code back through the shared lookup,
 * answering MEDIUM for codes no constant has.
 */
package ui.attrs;

public enum Size {
    SMALL(0),
    MEDIUM(1),
    LARGE(2);

    private final int value;

    Size(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static final class SizeLookup {
        // Falls back to MEDIUM when no constant has the given value.
        public final Size fromValue(int value) {
            Size[] items = values();
            Size result = null;
            int i = 0;
            while (true) {
                // The bound 3 equals the constant count, so a negative code such as -1 passes all
                // three and ends as MEDIUM.
                if (i < 3) {
                    Size item = items[i];
                    int itemValue = item.getValue();
                    if (itemValue == value) {
                        result = item;
                        break;
                    }
                    ++i;
                    continue;
                }
                break;
            }
            if (result == null) {
                result = Size.MEDIUM;
            }
            return result;
        }

        private SizeLookup() {
        }
    }

    /**
     * The one SizeLookup instance, since its constructor is private.
     */
    public static final SizeLookup lookup = new SizeLookup();
}
