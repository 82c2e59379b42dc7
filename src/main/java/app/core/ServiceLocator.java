/*
 * Resolves services by class from a process-wide registry that maps each class to a list of
 * prioritized ServiceInfo entries. The map is static, so instance, getRegistry and clear all act
 * on the same entries. No method in this class adds entries; getRegistry hands out the map itself,
 * and clear drops the entries for every type at once.
 */
package app.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ServiceLocator {

    private static final Map<Class<?>, List<ServiceInfo>> registry = new LinkedHashMap<>();

    public static final ServiceLocator instance = new ServiceLocator();

    private ServiceLocator() {
    }

    /**
     * Returns the live map, not a copy, so changes made through it are exactly what resolve reads
     * later.
     */
    public static final Map getRegistry() {
        return registry;
    }

    public final void clear() {
        registry.clear();
    }

    public final <T> T resolve(Class<T> type) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(type, "type");
        List<ServiceInfo> services = registry.get(type);
        // Stays null when the type has no list or an empty one, which leads to the exception
        // further down.
        Object service = null;

        if (services != null) {
            // Pick the service with the highest priority; on ties the first registered one wins.
            ServiceInfo candidate;
            Iterator<ServiceInfo> iterator = services.iterator();
            if (!iterator.hasNext()) {
                candidate = null;
            } else {
                candidate = iterator.next();
                if (iterator.hasNext()) {
                    int highest = candidate.getPriority();

                    do {
                        ServiceInfo s = iterator.next();
                        int p = s.getPriority();
                        // For priorities [1, 3, 2] the candidate moves to the entry with 3 and
                        // keeps it, because 2 is not greater.
                        if (highest < p) {
                            candidate = s;
                            highest = p;
                        }
                    } while(iterator.hasNext());
                }
            }

            ServiceInfo winner = candidate;
            if (winner != null) {
                service = winner.getService();
            }
        }

        // Class.cast passes null through and throws ClassCastException when the stored object is
        // not an instance of type, so a mismatched registration surfaces here.
        T result = type.cast(service);
        // Reached for an unregistered type or an empty list; the message names the requested
        // class.
        if (result == null) {
            throw new IllegalArgumentException(kotlin.jvm.internal.Intrinsics.stringPlus("No service found for type ", type));
        }
        return result;
    }
}
