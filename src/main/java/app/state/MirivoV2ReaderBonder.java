/*
 * Each MirivoV2 reader reported to onCompleted gets a BondedReader, stored under its tag in a map
 * guarded by this object's lock. It is subscribed to the reader's state outside that lock.
 * onStatus removes the entry and unsubscribes it. While attached, every DeepSleepState the reader
 * reports makes the listener dispatch DefaultProtocol.instance to that reader.
 */
package app.state;

import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.state2.ValueListener;
import threads.Scheduler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bonds to each MirivoV2 reader reported through this callback, keyed by its tag. Every other
 * model is ignored.
 */
public final class MirivoV2ReaderBonder implements ReaderCallback {

    /**
     * Guarded by synchronized(this). Attaching and detaching run outside the lock.
     */
    private final Map<String, BondedReader> readersByTag;
    private final Scheduler dispatcher;

    public MirivoV2ReaderBonder(Scheduler dispatcher) {
        this.dispatcher = dispatcher;
        this.readersByTag = new LinkedHashMap();
    }

    @Override
    public void onStatus(String tag) {
        // An unknown tag is a no-op.
        MirivoV2ReaderBonder.BondedReader value;
        synchronized (this) {
            value = this.readersByTag.remove(tag);
        }
        if (value != null) {
            value.detach();
        }
    }

    @Override
    public void onCompleted(String tag, MirivoModel model, StatefulReader reader) {
        if (model != MirivoModel.MirivoV2) {
            return;
        }
        MirivoV2ReaderBonder.BondedReader bondedReader;
        synchronized (this) {
            // A tag must be removed through onStatus before it can be registered again; a
            // duplicate throws.
            if (this.readersByTag.containsKey(tag)) {
                throw new AssertionError("Reader with tag '" + tag + "' already registered");
            }
            bondedReader = new MirivoV2ReaderBonder.BondedReader(reader);
            this.readersByTag.put(tag, bondedReader);
        }
        bondedReader.attach(this.dispatcher);
    }

    public final static class BondedReader implements ValueListener<ReaderState> {

        private final StatefulReader reader;

        public BondedReader(StatefulReader reader) {
            this.reader = reader;
        }

        private final void sendDisconnect() {
            this.reader.dispatch(DefaultProtocol.instance);
        }

        /**
         * Only DeepSleepState triggers the command. Each such notification sends it again, and
         * every other state is ignored.
         */
        @Override
        public void onChanged(ReaderState newState) {
            if (!(newState instanceof TerminalState.BaseState.DeepSleepState)) {
                return;
            }
            this.sendDisconnect();
        }

        /**
         * Only stops observing. No command is sent to the reader.
         */
        public final void detach() {
            this.reader.getState().removeObserver(this);
        }

        public final void attach(Scheduler scheduler) {
            this.reader.getState().subscribe(this, scheduler);
        }
    }
}
