/*
 * Property delegate that looks up a service of the class given at construction in the
 * ServiceLocator on every read, without caching the result.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class ServiceDelegate<T> {
    private final Class<T> clazz;

    public ServiceDelegate(Class<T> type) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.clazz = type;
    }

    /* Resolves the service from the locator; null when none is registered. */
    public final T getValue(Object thisRef, KProperty<?> property) {
        Intrinsics.checkNotNullParameter(property, "property");
        try {
            // Only IllegalArgumentException is turned into null; any other exception from resolve
            // propagates.
            return (T) ServiceLocator.instance.resolve(this.clazz);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
