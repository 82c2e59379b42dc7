/*
 * Generates short sequence numbers that climb from start and wrap back to start on reaching limit,
 * drawing from a Counter that several threads may share.
 */
package app.state;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ShortSequence {
    private final int start;
    private final int limit;
    private final Counter counter;
    public ShortSequence(int start, int limit, Counter counter) {
        this.start = start;
        this.limit = limit;
        this.counter = counter;
    }
    /**
     * Kotlin default-argument constructor. Mask bit 1 sets start to 1, bit 2 sets limit to 128,
     * and bit 4 creates a SequenceCounter seeded with the resolved start. For example, mask 7
     * gives start 1, limit 128 and a counter at 1.
     */
    public ShortSequence(int start, int limit, Counter counter, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 1   : start,
             (mask & 2) != 0 ? 128 : limit,
             (mask & 4) != 0 ? new SequenceCounter((mask & 1) != 0 ? 1 : start) : counter);
    }
    /**
     * With start 1 and limit 128, calls return 2 through 127. The call that reaches 128 resets the
     * counter to 1 and returns 1. A failed reset means another thread moved the counter, so the
     * loop increments again. Results fit a short only while limit is at most 32768.
     */
    public short next() {
        int current;
        do {
            current = counter.incrementAndGet();
            if (current >= limit) {
                if (counter.compareAndSet(current, start)) {
                    return (short) start;
                }
            } else {
                return (short) current;
            }
        } while (true);
    }
}
