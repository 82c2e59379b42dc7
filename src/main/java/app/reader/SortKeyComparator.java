package app.reader;

import ib.a_2;

import printer.link.ConnectionState;

import java.util.Comparator;

/**
 * Compares readers by device name only, with the model ignored.
 */
public final class SortKeyComparator<T> implements Comparator {

    public SortKeyComparator() {
    }

    @Override
    public final int compare(Object a, Object b) {
        return a_2.a(((ConnectionState) a).getDevice().getDeviceName(), ((ConnectionState) b).getDevice().getDeviceName());
    }
}
