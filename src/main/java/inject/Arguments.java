package inject;

import java.util.List;

/** The parameters a lookup hands to a binding's definition, read by position. */
public final class Arguments {
    private final List<?> values;

    public Arguments(List<?> values) {
        this.values = values;
    }

    public <T> T get(int index, Class<T> type) {
        return type.cast(this.values.get(index));
    }
}
