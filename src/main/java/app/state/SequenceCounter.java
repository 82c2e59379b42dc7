/*
 * AtomicInteger's own compareAndSet and incrementAndGet satisfy the Counter interface unchanged.
 */
package app.state;

import java.util.concurrent.atomic.AtomicInteger;

public final class SequenceCounter extends AtomicInteger implements Counter {
    public SequenceCounter(int initialValue) { super(initialValue); }
}
