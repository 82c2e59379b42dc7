/*
 * Each MirivoTouchV1 reader reported to onCompleted gets a TouchV1BondedReader, stored under its
 * tag in a map guarded by this object's lock. The listener is subscribed outside that lock.
 * onStatus removes the entry and detaches it, releasing any lock still held. While attached, each
 * update start or batch state acquires the wake lock. Rebooting, failed and applying states
 * release it.
 */
package app.state;

import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.state2.ValueListener;
import threads.Scheduler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holds a wake lock for each MirivoTouchV1 reader while an update runs, keyed by reader tag. Other
 * models are ignored.
 */
public final class MirivoTouchV1ReaderBonder implements ReaderCallback {
    /**
     * Guarded by synchronized(this). Attaching and detaching happen outside the lock.
     */
    private final Map<String, TouchV1BondedReader> readersByTag;
    private final PowerManager powerManager;
    private final Scheduler dispatcher;

    public MirivoTouchV1ReaderBonder(PowerManager powerManager, Scheduler dispatcher) {
        this.powerManager = powerManager;
        this.dispatcher = dispatcher;
        this.readersByTag = new LinkedHashMap();
    }

    /**
     * An unknown tag is a no-op. Removal happens under the lock, and detaching happens after it.
     */
    @Override
    public void onStatus(String tag) {
        MirivoTouchV1ReaderBonder.TouchV1BondedReader removed;
        synchronized(this) {
            removed = (MirivoTouchV1ReaderBonder.TouchV1BondedReader)this.readersByTag.remove(tag);
        }

        if (removed != null) {
            TouchV1BondedReader bondedReader = removed;
            bondedReader.detach();
        }

    }

    @Override
    public void onCompleted(String tag, MirivoModel model, StatefulReader reader) {
        if (model != MirivoModel.MirivoTouchV1) {
            return;
        } else {
            MirivoTouchV1ReaderBonder.TouchV1BondedReader bondedReader;
            synchronized(this) {
                // A tag must be removed through onStatus before it can be registered again; a
                // duplicate throws.
                if (this.readersByTag.containsKey(tag)) {
                    throw new AssertionError("Reader with tag '" + tag + "' already registered");
                }

                bondedReader = new MirivoTouchV1ReaderBonder.TouchV1BondedReader(this.powerManager, reader);
                this.readersByTag.put(tag, bondedReader);
            }

            bondedReader.attach(this.dispatcher);
        }
    }

    public final static class TouchV1BondedReader implements ValueListener<ReaderState> {
        private final StatefulReader reader;
        /**
         * Null whenever no lock is held. This is the only record of whether acquire has run.
         */
        private WakeLock wakeLock;
        private final PowerManager powerManager;

        public TouchV1BondedReader(PowerManager powerManager, StatefulReader reader) {
            this.powerManager = powerManager;
            this.reader = reader;
        }

        /**
         * Safe to call repeatedly, because the field is cleared after each release.
         */
        private final void releaseWakeLock() {
            WakeLock lock = this.wakeLock;
            if (lock != null) {
                lock.release();
            }

            this.wakeLock = (WakeLock)null;
        }

        // Keeps the CPU awake for at most two hours while the reader updates.
        private final void acquireWakeLock() {
            // Repeated update batch states keep the single existing lock instead of acquiring
            // another one.
            if (this.wakeLock == null) {
                WakeLock lock = this.powerManager.newWakeLock(1, "PaymentsSdk::CardReaderUpdate");
                long durationMsec = TimeUnit.HOURS.toMillis(2);
                lock.acquire(durationMsec);
                this.wakeLock = lock;
            }
        }

        @Override
        public void onChanged(ReaderState newState) {
            // Other reader states leave the wake lock as it is.
            if (!(newState instanceof TerminalState.BaseState.UpdateStartedState) && !(newState instanceof TerminalState.BaseState.UpdateBatchState)) {
                if (newState instanceof TerminalState.BaseState.UpdateRebootingState
                    || newState instanceof TerminalState.BaseState.UpdateFailedState
                    || newState instanceof TerminalState.BaseState.UpdateApplyingState) {
                    this.releaseWakeLock();
                }
            } else {
                this.acquireWakeLock();
            }

        }

        /**
         * Stops observing first, so no later update state can re-acquire the lock after it is
         * released.
         */
        public final void detach() {
            this.reader.getState().removeObserver(this);
            this.releaseWakeLock();
        }

        public final void attach(Scheduler scheduler) {
            this.reader.getState().subscribe(this, scheduler);
        }
    }
}
