/*
 * Pairs each mode with a fixed integer code and resolves raw codes back to a mode through the
 * shared lookup, with STATIC for unknown codes.
 */
package ui.attrs;

public enum Mode {
    INTERACTIVE(0),
    STATIC(1);

    private final int value;

    Mode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static final class ModeLookup {
        // Falls back to STATIC when no constant has the given value.
        public final Mode fromValue(int value) {
            Mode[] items = values();
            Mode result = null;
            int i = 0;
            while (true) {
                // The bound 2 matches the constant count; a code of 5, say, checks both and falls
                // back to STATIC.
                if (i < 2) {
                    Mode item = items[i];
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
                result = Mode.STATIC;
            }
            return result;
        }

        private ModeLookup() {
        }
    }

    /**
     * Single shared lookup, as ModeLookup cannot be built elsewhere.
     */
    public static final ModeLookup lookup = new ModeLookup();
}
