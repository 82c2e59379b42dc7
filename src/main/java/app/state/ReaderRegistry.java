/*
 * Reacts to reader lifecycle callbacks by keeping a ReaderSession per device id. onCompleted
 * creates a session and subscribes it to the reader's state, and onStatus removes it and
 * unsubscribes it. Map access is guarded by the registry's monitor, while subscribe and
 * removeObserver run after the lock is released. Each session answers a WakingUpState with a
 * KeyMessage built from the device's Crypter, or with an EmptyMessage when no Crypter exists.
 */
package app.state;

import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.state.TerminalState.BaseState.WakingUpState;
import app.state2.ValueListener;
import keystore.Crypter;
import keystore.KeyVault;
import threads.Scheduler;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one session per device id, for MirivoV2 only. Each session answers WakingUpState with an
 * encrypted key message.
 */
public final class ReaderRegistry implements ReaderCallback {
    private final Map<String, ReaderSession> readers;
    private final KeyVault connector;
    private final Scheduler dispatcher;

    public ReaderRegistry(KeyVault connector, Scheduler scheduler) {
        this.connector = connector;
        this.dispatcher = scheduler;
        // LinkedHashMap is not thread-safe, so every read and write of it below happens inside
        // synchronized (this).
        this.readers = new LinkedHashMap();
    }

    @Override // app.cardreader.ReaderCallback
    public void onCompleted(String deviceId, MirivoModel modelType, StatefulReader deviceController) {
        // Readers of other models never enter the map, so a later onStatus for them finds nothing
        // and does nothing.
        if (modelType != MirivoModel.MirivoV2) {
            return;
        }
        ReaderSession readerState;
        synchronized (this) {
            // A second onCompleted for a still-registered id fails with AssertionError, so
            // onStatus must remove the old entry first.
            if (readers.containsKey(deviceId)) {
                throw new AssertionError("Reader with tag '" + deviceId + "' already registered");
            }
            readerState = new ReaderSession(deviceId, deviceController, connector);
            readers.put(deviceId, readerState);
        }
        // The session subscribes after the lock is released, so the registry monitor is not held
        // during subscribe.
        readerState.attach(dispatcher);
    }

    @Override // app.cardreader.ReaderCallback
    public void onStatus(String deviceId) {
        ReaderSession readerState;
        synchronized (this) {
            // An unknown id returns null and is skipped, so repeated or unmatched calls change
            // nothing.
            readerState = readers.remove(deviceId);
        }
        if (readerState != null) {
            readerState.detach();
        }
    }

    public static final class ReaderSession implements ValueListener<ReaderState> {
        private final String tag;
        private final StatefulReader session;
        private final KeyVault connector;

        public ReaderSession(String tag, StatefulReader session, KeyVault connector) {
            this.tag = tag;
            this.session = session;
            this.connector = connector;
        }

        private void handlePacket(WakingUpState packet) {
            // The Crypter is looked up by this session's tag on every wake-up and is not cached.
            Crypter crypter = connector.getCrypter(tag);
            if (crypter == null) {
                // When the vault has no Crypter for this tag, the reader is still answered, with
                // an EmptyMessage, and nothing is encrypted.
                session.dispatch(EmptyMessage.INSTANCE);
                return;
            }

            // The output buffer has exactly the same length as the packet bytes.
            byte[] encrypted = new byte[packet.getBytes().length];
            Crypter.CrypterDefaults.encrypt(crypter, packet.getBytes(), 0, 0, encrypted, 0, 22, null);
            session.dispatch(new KeyMessage(encrypted));
        }

        @Override // app.state2.ValueListener
        public void onChanged(ReaderState state) {
            // Every other reader state is ignored.
            if (state instanceof WakingUpState) {
                handlePacket((WakingUpState) state);
            }
        }

        public final void attach(Scheduler scheduler) {
            // Subscribes with the scheduler the registry was built with; detach removes this same
            // listener from the reader's state.
            session.getState().subscribe(this, scheduler);
        }

        public final void detach() {
            session.getState().removeObserver(this);
        }
    }
}
