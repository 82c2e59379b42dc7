/*
 * Wraps one UUID in a one-element list, building a new list on each call. The list serves as the
 * parameters for the registry lookup of the activation listener.
 */
package app.ui2;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;
import java.util.UUID;

public final class OwnerIdProvider extends Lambda<List<? extends Object>> implements Function0<List<? extends Object>> {
    public final UUID uuid;

    public OwnerIdProvider(UUID uuid) {
        super(0);
        this.uuid = uuid;
    }

    @Override
    public final List<Object> invoke() {
        return CollectionsKt.listOf(uuid);
    }
}
