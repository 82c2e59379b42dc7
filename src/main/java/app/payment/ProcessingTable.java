/*
 * Wraps rows of (Integer, Integer, Long) triples; the constructor only casts the list's wildcard
 * type and stores the same reference.
 */
package app.payment;

import java.util.List;
import kotlin.Triple;

public final class ProcessingTable {
    private final List<List<Triple<Integer, Integer, Long>>> rows;

    public ProcessingTable(List<? extends List<Triple<Integer, Integer, Long>>> list) {
        this.rows = (List<List<Triple<Integer, Integer, Long>>>) (List) list;
    }

    public final List<List<Triple<Integer, Integer, Long>>> getRows() {
        return this.rows;
    }
}
