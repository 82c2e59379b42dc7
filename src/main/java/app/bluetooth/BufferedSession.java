/*
 * Serializes frame writes from many threads. Each sendFrame call takes a ticket from requested,
 * waits until completed reaches it, then pushes its bytes block by block through writeCallback. A
 * callback result of true lets the next block go at once; on false the writer waits on the shared
 * condition until finishWriting, fail or close signals it. fail stores an error that makes waiting
 * and later sendFrame calls throw IOException unless the session is closed, and close makes them
 * return quietly. All state is guarded by one fair lock.
 */
package app.bluetooth;

import app.diagnostics.ByteSource;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import kotlin.jvm.functions.Function4;

public final class BufferedSession implements Session {

    private boolean closed;

    /**
     * Never cleared once set, so a failed session stays failed.
     */
    private Throwable error;

    private final Function4<Session, ByteSource, Integer, Integer, Boolean> writeCallback;

    /**
     * Fair, so threads blocked in lock() acquire it in roughly longest-waiting-first order.
     */
    private final ReentrantLock lock = new ReentrantLock(true);

    private final Condition condition;

    /**
     * Next ticket to hand out; wraps from Integer.MAX_VALUE to 0, as completed does, so equality
     * between the two keeps working after overflow.
     */
    private int requested;

    /**
     * Ticket of the frame currently allowed to write; it advances only when that frame has sent
     * all of its bytes.
     */
    private int completed;

    @Override
    public void sendFrame(ByteSource data, int blockSize) throws IOException {
        try {
            ReentrantLock lock = this.lock;
            lock.lock();

            try {
                // frames are written one after another in the order of the calls
                int activeFrame = this.requested;
                // E.g. requested 5 gives this call ticket 5 and leaves 6 for the next caller.
                this.requested = this.requested == Integer.MAX_VALUE ? 0 : this.requested + 1;

                int i = 0;

                while (true) {
                    // Checked before error, so a closed session returns quietly even after a
                    // failure.
                    if (this.closed) {
                        return;
                    }

                    if (this.error != null) {
                        throw new IOException("Can't write data.", this.error);
                    }

                    // When it is not this frame's turn, active stays false and the thread falls
                    // through to wait.
                    boolean active = activeFrame == this.completed;
                    if (active) {
                        // All bytes are sent, so the turn passes to the next ticket; an empty
                        // source completes on the first pass without calling the callback.
                        if (i == data.getSize()) {
                            this.completed = this.completed == Integer.MAX_VALUE ? 0 : this.completed + 1;
                            return;
                        }

                        // E.g. size 50, blockSize 20: the callback gets ranges 0-20, 20-40 and
                        // 40-50, and the fourth pass completes the frame.
                        int dataSize = Math.min(blockSize, data.getSize() - i);
                        Integer start = i;
                        i += dataSize;
                        // The callback runs with the lock held, so other threads cannot call fail,
                        // close or finishWriting until this thread awaits or returns; a false
                        // result means waiting before the next block.
                        active = this.writeCallback.invoke(this, data, start, i);
                    }

                    if (!active) {
                        // Waiting releases the lock. After 10 seconds without a signal, the stored
                        // TimeoutException makes this writer and every other waiting writer throw
                        // IOException on their next pass.
                        boolean timeout = !this.condition.await(10L, TimeUnit.SECONDS);
                        if (timeout) {
                            this.error = new TimeoutException();
                            this.condition.signalAll();
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
        } catch (Throwable throwable) {
            // An InterruptedException from await also leaves unchanged here, even though the
            // method declares only IOException.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void fail(Throwable throwable) {
        ReentrantLock lock = this.lock;
        lock.lock();

        try {
            this.error = throwable;
            this.condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        ReentrantLock lock = this.lock;
        lock.lock();

        try {
            this.closed = true;
            this.condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void finishWriting() {
        ReentrantLock lock = this.lock;
        lock.lock();

        try {
            this.condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    public BufferedSession(Function4<? super Session, ? super ByteSource, ? super Integer, ? super Integer, Boolean> writeCallback) {
        this.writeCallback = (Function4<Session, ByteSource, Integer, Integer, Boolean>) writeCallback;
        this.condition = this.lock.newCondition();
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
