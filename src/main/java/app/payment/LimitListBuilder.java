/*
 * Flattens the service configuration's groups, a map from currency to named ranges, into one
 * RecordEntry per range, carrying the range name and the currency's enum name; entries keep the
 * maps' iteration order, and empty groups give an empty list.
 */
package app.payment;

import app.auth.model.Currency2;
import app.auth.model.Range;
import app.auth.model.RangeSpec;
import app.auth.model.ServiceConfig;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class LimitListBuilder {
    public static final List<RecordEntry> buildLimitList(ServiceConfig serviceConfig) {
        Map<Currency2, Map<String, Range>> groups = serviceConfig.getGroups();
        ArrayList<RecordEntry> result = new ArrayList<>();
        for (Map.Entry<Currency2, Map<String, Range>> entry : groups.entrySet()) {
            Iterable pairs = kotlin.collections.MapsKt.toList(entry.getValue());
            Collection destination = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(pairs, 10));
            for (kotlin.Pair entry2 : (Iterable<kotlin.Pair>) pairs) {
                // Each inner value is cast to RangeSpec; a null from or to bound becomes 0L, so a
                // range with only an upper bound of 500 passes 0 and 500 as the last two
                // arguments.
                RecordEntry recordEntry = new RecordEntry(
                        (String) entry2.getFirst(),
                        entry.getKey().name(),
                        ((RangeSpec) entry2.getSecond()).getFrom() != null ? ((RangeSpec) entry2.getSecond()).getFrom() : 0L,
                        ((RangeSpec) entry2.getSecond()).getTo() != null ? ((RangeSpec) entry2.getSecond()).getTo() : 0L);
                destination.add(recordEntry);
            }
            kotlin.collections.CollectionsKt.addAll(result, destination);
        }
        return result;
    }
}
