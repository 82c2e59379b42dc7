package app.bluetooth;

import app.diagnostics.ByteSource;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Push-style channel: every write is queued for each open reader, and openStream blocks until a
 * frame, a failure or the close arrives. With allowMultiClient false only one reader may be open.
 * A reader holds at most capacity frames; the oldest is dropped past that.
 */
public final class FrameChannelImpl implements FrameChannel {
    private final boolean allowMultiClient;
    private final int capacity;
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    private final Map<ChannelToken, ArrayDeque<ByteSource>> readers = new LinkedHashMap<>();
    private Throwable error;
    private boolean closed;

    public FrameChannelImpl(boolean allowMultiClient, int capacity) {
        this.allowMultiClient = allowMultiClient;
        this.capacity = capacity;
    }

    /**
     * Bit 1 defaults allowMultiClient to false and bit 2 capacity to 64.
     */
    public FrameChannelImpl(boolean allowMultiClient, int capacity, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : allowMultiClient, (mask & 2) != 0 ? 64 : capacity);
    }

    public FrameChannelImpl() {
        this(false, 0, 3, null);
    }

    @Override
    public void write(byte[] buf, int start, int length) {
        lock.lock();
        try {
            ByteSource frame = ByteSource.COMPANION.wrap(ArraysKt.copyOfRange(buf, start, start + length), 0, length);
            for (ArrayDeque<ByteSource> queue : readers.values()) {
                if (queue.size() == capacity) {
                    queue.poll();
                }
                queue.add(frame);
            }
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns null once the channel is closed or the token is no longer open.
     */
    @Override
    public ByteSource openStream(ChannelToken holder) {
        lock.lock();
        try {
            while (true) {
                ArrayDeque<ByteSource> queue = readers.get(holder);
                if (closed || queue == null) {
                    return null;
                }
                if (!queue.isEmpty()) {
                    return queue.poll();
                }
                if (error != null) {
                    throw new IOException("Can't read data", error);
                }
                condition.await();
            }
        } catch (IOException | InterruptedException e) {
            throw sneakyThrow(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public ChannelToken getHolder() {
        lock.lock();
        try {
            if (!allowMultiClient && !readers.isEmpty()) {
                throw new IllegalStateException("The channel already has a reader");
            }
            ChannelToken holder = new ChannelTokenImpl();
            readers.put(holder, new ArrayDeque<>());
            return holder;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Closes the reader of holder; true only the first time.
     */
    @Override
    public boolean accepts(ChannelToken holder) {
        lock.lock();
        try {
            boolean removed = readers.remove(holder) != null;
            condition.signalAll();
            return removed;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void fail(Throwable e) {
        lock.lock();
        try {
            error = e;
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        lock.lock();
        try {
            closed = true;
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
