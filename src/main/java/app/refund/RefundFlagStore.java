/*
 * Records which UUID strings have been flagged. Every access is synchronized on the store itself,
 * so threads can share one instance.
 */
package app.refund;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class RefundFlagStore {

    private final Map<String, Boolean> flags = new LinkedHashMap<>();

    public final void setFlag(String uuid) {
        synchronized (this) {
            flags.put(uuid, true);
        }
    }

    public final boolean isFlagSet(String uuid) {
        synchronized (this) {
            // A UUID that was never flagged, or that has been removed, reads as false.
            return Intrinsics.areEqual(flags.get(uuid), true);
        }
    }

    public final Boolean removeFlag(String uuid) {
        synchronized (this) {
            // Returns true if the UUID was flagged, and null otherwise.
            return flags.remove(uuid);
        }
    }
}
