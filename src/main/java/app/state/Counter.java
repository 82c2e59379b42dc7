/*
 * The minimal atomic counter that ShortSequence draws its wrapping sequence numbers from.
 */
package app.state;

public interface Counter {
    boolean compareAndSet(int expected, int next);
    int incrementAndGet();
}
