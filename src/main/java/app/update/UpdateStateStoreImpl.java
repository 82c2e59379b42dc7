package app.update;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.reader2.ReaderSession2;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import printer.link.ConnectionState;
import printer.link.PendingAction;
import threads.Scheduler;

/**
 * The readers' updates, read from the reader session: a connected reader whose pending action is
 * Backoff is updating (Started before any progress, then Progress in percent), Wait is its reboot
 * (100%), and Completed ends the update of a reader that was updating. No update gives Empty.
 */
final class UpdateStateStoreImpl implements UpdateStateStore, ValueListener<ReaderSession2.ReaderState> {
    private final MutableState<UpdateStoreState> state =
            MutableState.Companion.create(UpdateStoreState.Empty.INSTANCE, null);
    private final Set<String> updating = new HashSet<>();

    UpdateStateStoreImpl(ReaderSession2 session, Scheduler scheduler) {
        session.getState().subscribe(this, scheduler);
    }

    @Override
    public ObservableState<UpdateStoreState> getState() {
        return state;
    }

    @Override
    public void onChanged(ReaderSession2.ReaderState value) {
        List<UpdateEvent> events = new ArrayList<>();
        Set<String> now = new HashSet<>();
        if (value instanceof ReaderSession2.ReaderState.HasReaders) {
            for (ConnectionState reader : ((ReaderSession2.ReaderState.HasReaders) value).getReaders()) {
                if (!(reader instanceof ConnectionState.Connected)) {
                    continue;
                }
                String name = reader.getName();
                PendingAction pending = ((ConnectionState.Connected) reader).getPending();
                if (pending instanceof PendingAction.Backoff) {
                    double percent = ((PendingAction.Backoff) pending).getMultiplier();
                    events.add(percent > 0 ? new UpdateEvent.Progress(name, (int) percent) : new UpdateEvent.Started(name));
                    now.add(name);
                } else if (pending instanceof PendingAction.Wait) {
                    events.add(new UpdateEvent.Progress(name, 100));
                    now.add(name);
                } else if (pending instanceof PendingAction.Completed && updating.contains(name)) {
                    events.add(new UpdateEvent.Completed(name));
                }
            }
        }
        updating.clear();
        updating.addAll(now);
        final UpdateStoreState next = events.isEmpty() ? UpdateStoreState.Empty.INSTANCE : new UpdateStoreState.Loaded(events);
        state.update(previous -> next);
    }
}
