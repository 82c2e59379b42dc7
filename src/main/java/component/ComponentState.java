package component;

/**
 * State of a text field; the value is the one the state attribute takes.
 */
public enum ComponentState {
    DEFAULT(0),
    SUCCESS(1),
    ERROR(2),
    DISABLED(3);

    private final int value;

    ComponentState(int value) {
        this.value = value;
    }

    /** DEFAULT when no state has the value. */
    public static ComponentState fromValue(int value) {
        for (ComponentState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return DEFAULT;
    }
}
