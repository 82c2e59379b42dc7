/*
 * Pulls one frame at a time on demand. openStream asks the callback for data and blocks until
 * write delivers a copy of the bytes, fail records an error or close ends the channel. Only one
 * request runs at a time, and callers arriving while it is pending wait for the same result.
 * getHolder issues tokens and accepts consumes them, each token once. All fields are guarded by
 * one lock and its condition.
 */
package app.bluetooth;

import app.diagnostics.ByteSource;
import kotlin.collections.ArraysKt;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SinkChannel implements FrameChannel {

    /**
     * Never cleared once set, so after a failure openStream stops requesting and throws on every
     * call unless the channel is closed.
     */
    private Throwable error;

    /**
     * Latest frame; cleared before each request and returned to every waiter of that request.
     */
    private ByteSource buffer;

    /**
     * True from the callback invocation until write or fail answers it.
     */
    private boolean pending;

    private boolean closed;

    private final Function1<FrameChannel, Unit> callback;

    private final ReentrantLock lock = new ReentrantLock();

    private final List<ChannelToken> subscribers = new ArrayList<>();

    private final Condition condition;

    @Override
    public ByteSource openStream(ChannelToken holder) {
        try {
            ReentrantLock lock = this.lock;
            lock.lock();

            try {
                if (this.closed) {
                    return null;
                }

                // request new data unless a request is already running or the channel failed
                if (!this.pending && this.error == null) {
                    this.buffer = null;
                    this.pending = true;
                    try {
                        // The callback runs with the lock held; the lock is reentrant, so it may
                        // call write or fail synchronously, in which case pending is already false
                        // and the wait below is skipped.
                        this.callback.invoke(this);
                    } catch (Throwable t) {
                        // Reset so that the next openStream sends a new request instead of waiting
                        // for an answer that will never come.
                        this.pending = false;
                        throw t;
                    }
                }

                // The loop re-checks after spurious wakeups, and close also ends the wait.
                while (this.pending && !this.closed) {
                    this.condition.await();
                }

                if (this.closed) {
                    return null;
                }

                if (this.error != null) {
                    throw new IOException("Can't reader data", this.error);
                }

                return this.buffer;
            } finally {
                lock.unlock();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public boolean accepts(ChannelToken holder) {
        ReentrantLock lock = this.lock;
        lock.lock();

        try {
            // True only the first time a token from getHolder is presented, since removal matches
            // the token's identity; unknown or reused tokens return false.
            return this.subscribers.remove(holder);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public ChannelToken getHolder() {
        ReentrantLock lock = this.lock;
        lock.lock();

        try {
            ChannelToken holder = new ChannelTokenImpl();
            this.subscribers.add(holder);
            return holder;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        ReentrantLock lock = this.lock;
        lock.lock();

        try {
            // Wakes every waiter, and each of them then returns null.
            this.closed = true;
            this.condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void fail(Throwable throwable) {
        ReentrantLock lock = this.lock;
        lock.lock();

        try {
            // Also answers a pending request, waking its waiters so that they throw.
            this.pending = false;
            this.error = throwable;
            this.condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void write(byte[] data, int offset, int size) {
        ReentrantLock lock = this.lock;
        lock.lock();

        try {
            this.pending = false;
            // Copies the range from offset to offset+size, so the caller may reuse data
            // afterwards; e.g. offset 2 and size 3 keep bytes 2, 3 and 4.
            this.buffer = ByteSource.ByteSourceCompanion.wrap$default(
                    ByteSource.COMPANION, ArraysKt.copyOfRange(data, offset, offset + size),
                    0, 0, 6, null);
            this.condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    public SinkChannel(Function1<? super FrameChannel, Unit> callback) {
        this.callback = (Function1<FrameChannel, Unit>) callback;
        this.condition = this.lock.newCondition();
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
