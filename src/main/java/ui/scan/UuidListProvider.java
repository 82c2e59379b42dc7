/*
 * Fallback function that produces a one-element list holding the given UUID.
 */
package ui.scan;

import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.UUID;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class UuidListProvider extends Lambda<List<? extends Object>> implements Function0<List<? extends Object>> {
    public final UUID uuid;

    public UuidListProvider(UUID uuid) {
        super(0);
        this.uuid = uuid;
    }

    @Override
    public final List<Object> invoke() {
        // Builds a new list on each call.
        return CollectionsKt.listOf(this.uuid);
    }
}
