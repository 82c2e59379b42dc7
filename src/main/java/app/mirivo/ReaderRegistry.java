/*
 * Watches Mirivo readers and, for each one, runs a session that answers the reader's own state
 * changes with follow-up commands. onCompleted registers a ReaderSession under the reader's tag
 * and subscribes it on the Scheduler, and onStatus removes it and unsubscribes it. A completed
 * payment state makes the session dispatch the descriptor list, or an error when the list is
 * missing. Each descriptors-and-chunks event then requests one more chunk until there is one per
 * descriptor, after which all chunks are dispatched.
 */
package app.mirivo;

import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.SerializableRecord;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.payment.PaymentError;
import app.payment.ReaderPaymentState;
import app.state2.ValueListener;
import threads.Scheduler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one ReaderSession per reader tag, for Mirivo models only, and drops it when a status
 * arrives for that tag.
 */
public final class ReaderRegistry implements ReaderCallback {

    /**
     * Guarded by this instance's lock; it holds at most one session per tag.
     */
    private final Map<String, ReaderSession> readers;

    private final Translator connection;
    private  final Scheduler context;

    public ReaderRegistry(Translator connection, Scheduler context) {
        this.connection = connection;
        this.context = context;

        readers = new LinkedHashMap<>();
    }

    @Override
    public void onStatus(String tag) {
        ReaderSession session;
        // The removal happens under the lock, while stop runs outside it so that unsubscribing
        // never holds the registry lock.
        synchronized (this) {
            session = readers.remove(tag);
        }
        if (session != null) {
            session.stop();
        }
    }

    @Override
    public void onCompleted(String tag,
                            MirivoModel model,
                            StatefulReader reader) {

        // only Mirivo readers are handled here
        if (model != MirivoModel.MirivoV1 && model != MirivoModel.MirivoV2 && model != MirivoModel.MirivoTouchV1) {
            return;
        }
        ReaderSession session ;
        synchronized (this) {
            // A tag must be cleared by onStatus before it completes again; a second registration
            // fails instead of replacing the session.
            if (readers.containsKey(tag)) {
                throw new AssertionError(
                        "Reader with tag '" + tag + "' already registered");
            }
            session = new ReaderSession(reader, connection);
            readers.put(tag, session);
        }
        // Subscribing happens outside the lock, after the session is already visible to onStatus;
        // if onStatus removed it meanwhile, the subscription is undone here.
        session.start(this.context);
        synchronized (this) {
            // Identity check: only this exact session still being mapped to the tag keeps the
            // subscription.
            if (readers.get(tag) == session) {
                return;
            }
        }
        session.stop();
    }

    public static final class ReaderSession  {
        private final StatefulReader reader;
        private final Translator translator;

        private final ValueListener<ReaderState> listener;


        public ReaderSession(StatefulReader reader, Translator translator) {
            this.reader = reader;
            this.translator = translator;

            this.listener = new ValueListener() {
                @Override
                public void onChanged(Object o) {
                    ReaderState state = (ReaderState) o;
                    // Completed is tested first, so it wins for a state that matches both types.
                    if (state instanceof ReaderPaymentState.Completed) {
                        onDescriptorsEvent(ReaderSession.this, (ReaderPaymentState.Completed) state);
                    } else if (state instanceof ReaderEvent.DescriptorsAndChunksEvent) {
                        onChunkEvent(ReaderSession.this,
                                (ReaderEvent.DescriptorsAndChunksEvent) state);
                    }
                }
            };
        }


        // Requests the next missing chunk, or hands over all chunks once every descriptor has one
        private void handleChunk(ReaderEvent.DescriptorsAndChunksEvent event) {
            // For example, with three descriptors and one chunk, the builder of descriptor index 1
            // is dispatched; with three chunks, all chunks go out together.
            int chunksSize = event.getChunks().size();
            if (chunksSize < event.getDescriptors().size()) {
                reader.dispatch(new ReaderCommand.BuilderCommand(event.getDescriptors().get(chunksSize).builder()));
            } else {
                reader.dispatch(new ReaderCommand.ChunksCommand(event.getChunks()));
            }
        }




        private void handleDescriptors(ReaderPaymentState.Completed state) {
            // The record under "DESCRIPTORS_RESPONSE" is cast to SerializableRecord, so a record
            // of another type throws ClassCastException; an absent key yields null and the error
            // branch.
            SerializableRecord response = (SerializableRecord) state.getResponse().getRecords().get("DESCRIPTORS_RESPONSE");
            if (response != null) {
                reader.dispatch(new ReaderCommand.DescriptorsCommand(response.getEntries()));
            } else {
                reader.dispatch(new ReaderCommand.ResponseCommand(
                        new PaymentError.CantFetchDescriptors(this.translator)));
            }
        }

        public final void start(Scheduler context) {
            // Listener callbacks run on the given Scheduler, which is the registry's own.
            this.reader.getState().subscribe(this.listener, context);
        }


        public final void stop() {
            this.reader.getState().removeObserver(listener);
        }

        public static  final void onChunkEvent(ReaderSession $this, ReaderEvent.DescriptorsAndChunksEvent event) {
            $this.handleChunk(event);
        }

        public static  final void onDescriptorsEvent(ReaderSession $this, ReaderPaymentState.Completed state) {
            $this.handleDescriptors(state);
        }
    }
}
