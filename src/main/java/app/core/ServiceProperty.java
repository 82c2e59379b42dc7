/*
 * Acts as a property delegate that asks ServiceLocator for its type on every read, so each access
 * reflects the registry at that moment.
 */
package app.core;

public final class ServiceProperty<T> {

    private final Class<T> type;

    public ServiceProperty(Class<T> type) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
    }

    /**
     * The receiver is not used; only the property argument is checked for null.
     */
    public final T getValue(Object receiver, kotlin.reflect.KProperty<?> property) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(property, "property");
        return ServiceLocator.instance.resolve(type);
    }
}
