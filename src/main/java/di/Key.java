package di;

/** Names a binding of the registry: the bound type, and an optional qualifier such as a provider name. */
public final class Key<T> {
    private final Class<T> type;
    private final String qualifier;

    public Key(Class<T> type) {
        this(type, null);
    }

    public Key(Class<T> type, String qualifier) {
        this.type = type;
        this.qualifier = qualifier;
    }

    public Class<T> getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Key)) {
            return false;
        }
        Key<?> key = (Key<?>) other;
        return this.type.equals(key.type) && java.util.Objects.equals(this.qualifier, key.qualifier);
    }

    @Override
    public int hashCode() {
        return this.type.hashCode() * 31 + java.util.Objects.hashCode(this.qualifier);
    }

    @Override
    public String toString() {
        return this.qualifier == null ? this.type.getName() : this.type.getName() + "(" + this.qualifier + ")";
    }
}
