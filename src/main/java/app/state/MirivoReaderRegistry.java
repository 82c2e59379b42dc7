/*
 * Tracks reader sessions from their completion callback until their status callback, and answers
 * the key requests their state changes raise. onCompleted builds a RegisteredReader, stores it
 * under this object's monitor, and subscribes it to the session state on the scheduler after the
 * lock is released. onStatus removes the entry under the same monitor and unsubscribes it. While
 * subscribed, an unauthorized state triggers a Crypter lookup by tag, and a verify-key state sends
 * that state's key bytes back as a PacketMessage.
 */
package app.state;

import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.state2.ValueListener;
import java.util.LinkedHashMap;
import java.util.Map;
import keystore.Crypter;
import keystore.KeyVault;
import threads.Scheduler;

/**
 * Keeps one RegisteredReader per tag and answers key requests from MirivoV2 readers. Registration
 * order is preserved by the LinkedHashMap.
 */
public final class MirivoReaderRegistry implements ReaderCallback {
    /**
     * The shared KeyVault, handed to every RegisteredReader for lookups by tag.
     */
    private final KeyVault cryptoProvider;
    private final Scheduler scheduler;
    /**
     * Guarded by this registry's monitor: after construction, every read and write happens inside
     * a synchronized block.
     */
    private final Map<String, RegisteredReader> readers;
    public MirivoReaderRegistry(KeyVault cryptoProvider, Scheduler scheduler) {
        this.cryptoProvider = cryptoProvider;
        this.scheduler = scheduler;
        this.readers = new LinkedHashMap<String, RegisteredReader>();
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
    @Override
    public void onCompleted(String tag, MirivoModel model, StatefulReader session) {
        // Only MirivoV2 readers are tracked; other models return without being registered.
        if (model != MirivoModel.MirivoV2) {
            return;
        }
        RegisteredReader entry;
        // A second completion for a tag that is still registered throws AssertionError and leaves
        // the first entry untouched. The tag becomes free only after onStatus removes it.
        synchronized (this) {
            if (readers.containsKey(tag)) {
                throw new AssertionError("Reader with tag '" + tag + "' already registered");
            }
            entry = new RegisteredReader(tag, session, cryptoProvider);
            readers.put(tag, entry);
        }
        // The subscription starts only once the entry is in the map and the lock has been
        // released.
        entry.attach(scheduler);
    }
    /**
     * Listens to one session's state and replies through that same session's dispatch, using its
     * own tag for key lookups.
     */
    public static final class RegisteredReader implements ValueListener<ReaderState> {
        private final String tag;
        private final StatefulReader session;
        private final KeyVault keyStore;
        public RegisteredReader(String tag, StatefulReader session, KeyVault keyStore) {
            this.tag = tag;
            this.session = session;
            this.keyStore = keyStore;
        }
        /**
         * Looks up a Crypter by this reader's tag. A null result is answered with EmptyMessage, so
         * an unauthorized state gets a reply either way.
         */
        private final void sendKey() {
            Crypter crypter = keyStore.getCrypter(tag);
            if (crypter != null) {
                session.dispatch(new DeviceKeyMessage(crypter));
            } else {
                session.dispatch(EmptyMessage.INSTANCE);
            }
        }
        /**
         * Sends the bytes held by the state's key straight back through the session, wrapped as a
         * PacketMessage.
         */
        private final void handleResponse(TerminalState.BaseState.VerifyKeyState state) {
            session.dispatch(new PacketMessage(state.getKey().getData()));
        }
        @Override
        public void onChanged(ReaderState state) {
            if (state instanceof TerminalState.BaseState.UnauthorizedState) {
                sendKey();
            } else if (state instanceof TerminalState.BaseState.VerifyKeyState) {
                handleResponse((TerminalState.BaseState.VerifyKeyState) state);
            }
        }
        /**
         * Registers this entry as an observer of the session state, with notifications delivered
         * through the given scheduler. onCompleted calls it once per new entry.
         */
        public final void attach(Scheduler scheduler) {
            session.getState().subscribe(this, scheduler);
        }
        /**
         * Removes this entry from the same observable that attach subscribed to. onStatus calls it
         * after the map removal.
         */
        public final void detach() {
            session.getState().removeObserver(this);
        }
    }
}
