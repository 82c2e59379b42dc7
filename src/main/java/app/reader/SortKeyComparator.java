/*
 * Orders ConnectionState items by device name using natural String order; compareValues puts a
 * null name before any non-null one.
 */
package app.reader;

import kotlin.comparisons.ComparisonsKt;

import printer.link.ConnectionState;

import java.util.Comparator;

public final class SortKeyComparator<T> implements Comparator {

    public SortKeyComparator() {
    }

    @Override
    public final int compare(Object a, Object b) {
        return ComparisonsKt.compareValues(((ConnectionState) a).getDevice().getName(), ((ConnectionState) b).getDevice().getName());
    }
}
