package analytics;

import java.util.ArrayList;
import java.util.List;

import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import kotlin.Pair;
import org.json.JSONObject;
import threads.Scheduler;

/**
 * Keeps tracked events on disk per uploader, and on flush starts one dispatcher per uploader; it
 * is Working until every dispatcher has finished, then Ready again.
 */
final class EventStoreImpl implements EventStore {
    private final List<EventUploader> uploaders;
    private final Storage storage;
    private final Scheduler worker;
    private final java.util.Map<Dispatcher, Dispatcher.State> latest = new java.util.concurrent.ConcurrentHashMap<>();
    private final MutableState<StoreState> state =
            MutableState.Companion.INSTANCE.create((StoreState) StoreState.ReadyState.instance, null);

    EventStoreImpl(List<EventUploader> uploaders, Storage storage, Scheduler worker) {
        this.uploaders = uploaders;
        this.storage = storage;
        this.worker = worker;
    }

    @Override
    public void store(String eventName, JSONObject event, ReaderConnector sender) {
        worker.postImmediately(() -> {
            for (EventUploader uploader : uploaders) {
                if (uploader.getName().equals(eventName)) {
                    storage.write(eventName, event, uploader.count());
                }
            }
            sender.connect();
            return kotlin.Unit.INSTANCE;
        });
    }

    @Override
    public ObservableState<StoreState> getState() {
        return state;
    }

    @Override
    public void flush() {
        worker.postImmediately(() -> {
            state.update(current -> {
                if (current instanceof StoreState.WorkingState) {
                    return current;
                }
                List<Pair<Dispatcher, ValueListener<Dispatcher.State>>> entries = new ArrayList<>();
                for (EventUploader uploader : uploaders) {
                    Dispatcher dispatcher = new DispatcherImpl(uploader, storage, worker);
                    latest.put(dispatcher, Dispatcher.State.Start.INSTANCE);
                    ValueListener<Dispatcher.State> listener = value -> {
                        latest.put(dispatcher, value);
                        onDispatcherChanged();
                    };
                    dispatcher.getState().addObserver(listener);
                    entries.add(new Pair<>(dispatcher, listener));
                    dispatcher.start();
                }
                return new StoreState.WorkingState(entries);
            });
            return kotlin.Unit.INSTANCE;
        });
    }

    private void onDispatcherChanged() {
        worker.postImmediately(() -> {
            state.update(current -> {
                if (!(current instanceof StoreState.WorkingState)) {
                    return current;
                }
                for (Pair<Dispatcher, ValueListener<Dispatcher.State>> entry : ((StoreState.WorkingState) current).getEntries()) {
                    if (!(latest.get(entry.getFirst()) instanceof Dispatcher.State.Failed)) {
                        return current;
                    }
                }
                for (Pair<Dispatcher, ValueListener<Dispatcher.State>> entry : ((StoreState.WorkingState) current).getEntries()) {
                    entry.getFirst().getState().removeObserver(entry.getSecond());
                    latest.remove(entry.getFirst());
                }
                return StoreState.ReadyState.instance;
            });
            return kotlin.Unit.INSTANCE;
        });
    }
}
