/*
 * Gives each alignment constant a fixed integer code and turns a raw code back into a constant
 * through the shared lookup, falling back to TOP.
 */
package ui.attrs;

public enum Alignment {
    TOP(0),
    CENTER(1),
    BOTTOM(2);

    private final int value;

    Alignment(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static final class AlignmentLookup {
        // Falls back to TOP when no constant has the given value.
        public final Alignment fromValue(int value) {
            Alignment[] items = values();
            Alignment result = null;
            int i = 0;
            while (true) {
                // The bound 3 is the number of constants, so each one is checked once in
                // declaration order.
                if (i < 3) {
                    Alignment item = items[i];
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
                result = Alignment.TOP;
            }
            return result;
        }

        private AlignmentLookup() {
        }
    }

    /**
     * The only lookup instance, since its constructor is private.
     */
    public static final AlignmentLookup lookup = new AlignmentLookup();
}
