/*
 * Supplies registry resolution parameters as a one-element list holding a captured payment UUID.
 */
package payment.qrc;

import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class UuidListProvider extends Lambda<List<? extends Object>> implements Function0<List<? extends Object>> {

    private final UUID uuid;

    public UuidListProvider(UUID uuid) {
        super(0);
        this.uuid = uuid;
    }

    @Override
    public final List<Object> invoke() {
        // Each invoke builds a new single-element list; a null UUID would be placed in it as it
        // is.
        return CollectionsKt.listOf(uuid);
    }
}
