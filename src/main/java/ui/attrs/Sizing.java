/*
 * Links each sizing option to a fixed integer code and maps a raw code back through the shared
 * lookup, using DEFAULT when nothing matches.
 */
package ui.attrs;

public enum Sizing {
    DEFAULT(0),
    AVERAGE(1),
    FLEXIBLE(2);

    private final int value;

    Sizing(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static final class SizingLookup {
        // Falls back to DEFAULT when no constant has the given value.
        public final Sizing fromValue(int value) {
            Sizing[] items = values();
            Sizing result = null;
            int i = 0;
            while (true) {
                // Three iterations cover all constants in declaration order; the first constant
                // whose code equals value wins.
                if (i < 3) {
                    Sizing item = items[i];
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
                result = Sizing.DEFAULT;
            }
            return result;
        }

        private SizingLookup() {
        }
    }

    /**
     * Shared lookup used as Sizing.lookup.fromValue; its private constructor keeps it the only
     * instance.
     */
    public static final SizingLookup lookup = new SizingLookup();
}
