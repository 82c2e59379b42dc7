package app.core;

public final class ServiceProperty<T> {

    private final Class<T> type;

    public ServiceProperty(Class<T> type) {
        sb.o_2.f(type, "type");
        this.type = type;
    }

    /**
     * Resolves again on every access with no caching. The receiver is ignored.
     */
    public final T getValue(Object receiver, wb.f_2<?> property) {
        sb.o_2.f(property, "property");
        return ServiceLocator.instance.resolve(type);
    }
}
