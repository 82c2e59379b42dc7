/*
 * Tracks readers by tag and stops observing a reader's state when that reader is reported gone.
 * onStatus removes the entry while holding the object's lock and detaches it after the lock is
 * released. An unknown or already removed tag is ignored.
 */
package app.payment;

import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.state2.ValueListener;
import java.util.LinkedHashMap;
import java.util.Map;
import threads.Scheduler;

public final class ReaderRegistry implements ReaderCallback {
    private final Scheduler logger;
    private final Map<String, RegisteredReader> readers = new LinkedHashMap();

    public static final class RegisteredReader {
        private ValueListener<ReaderState> eventFlow;
        private StatefulReader sink;

        /**
         * Unsubscribes the stored listener from the stored reader's state observable.
         */
        public final void detach() {
            this.sink.getState().removeObserver(this.eventFlow);
        }
    }

    public ReaderRegistry(Scheduler logger) {
        this.logger = logger;
    }

    @Override
    public void onCompleted(String str, MirivoModel mirivoModel, StatefulReader statefulReader) {
    }

    @Override
    public void onStatus(String tag) {
        RegisteredReader removed;
        synchronized (this) {
            removed = this.readers.remove(tag);
        }
        if (removed != null) {
            removed.detach();
        }
    }
}
