package app.mirivo;

import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.core.AuthEvent;
import app.diagnostics.AppInfo;
import app.diagnostics.AppState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import java.util.LinkedHashMap;
import java.util.Map;
import net.ixrino.ConnectivityMonitor;
import platform.ClockFactory;
import threads.Scheduler;

/**
 * Keeps one TerminalSession per reader tag, as the other reader registries do: it attaches to the
 * reader's state, connectivity and login on registration and detaches when a status arrives for
 * that tag. The session holds what the terminal side of a transaction needs to know: whether it is
 * online, whether it is logged in and the reader's latest state.
 */
public final class TerminalReaderStateManager implements ReaderCallback {
    private final ConnectivityMonitor connectivity;
    private final AppInfo appInfo;
    private final ClockFactory clock;
    private final AppState appState;
    private final ObservableState<AuthEvent> authStatus;
    private final Scheduler scheduler;
    private final Map<String, TerminalSession> sessions = new LinkedHashMap<>();

    public TerminalReaderStateManager(ConnectivityMonitor connectivity, AppInfo appInfo, ClockFactory clock, AppState appState, ObservableState<AuthEvent> authStatus, Scheduler scheduler) {
        this.connectivity = connectivity;
        this.appInfo = appInfo;
        this.clock = clock;
        this.appState = appState;
        this.authStatus = authStatus;
        this.scheduler = scheduler;
    }

    @Override
    public void onStatus(String tag) {
        TerminalSession session;
        synchronized (this) {
            session = sessions.remove(tag);
        }
        if (session != null) {
            session.detach();
        }
    }

    @Override
    public void onCompleted(String tag, MirivoModel model, StatefulReader reader) {
        TerminalSession session;
        synchronized (this) {
            if (sessions.containsKey(tag)) {
                throw new AssertionError("Reader with tag '" + tag + "' already registered");
            }
            session = new TerminalSession(reader, connectivity, authStatus);
            sessions.put(tag, session);
        }
        session.attach(scheduler);
    }

    /** The terminal's view of one reader. */
    public static final class TerminalSession {
        private final StatefulReader reader;
        private final ConnectivityMonitor connectivity;
        private final ObservableState<AuthEvent> authStatus;
        private volatile boolean online;
        private volatile boolean enabled;
        private volatile ReaderState readerState;
        private final ValueListener<ConnectivityMonitor.ConnectionState> connectivityListener = new ValueListener<ConnectivityMonitor.ConnectionState>() {
            @Override
            public void onChanged(ConnectivityMonitor.ConnectionState state) {
                online = state instanceof ConnectivityMonitor.ConnectionState.ConnectedState;
            }
        };
        private final ValueListener<AuthEvent> authListener = new ValueListener<AuthEvent>() {
            @Override
            public void onChanged(AuthEvent auth) {
                enabled = auth == AuthEvent.LOGGED_IN;
            }
        };
        private final ValueListener<ReaderState> readerListener = new ValueListener<ReaderState>() {
            @Override
            public void onChanged(ReaderState state) {
                readerState = state;
            }
        };

        TerminalSession(StatefulReader reader, ConnectivityMonitor connectivity, ObservableState<AuthEvent> authStatus) {
            this.reader = reader;
            this.connectivity = connectivity;
            this.authStatus = authStatus;
        }

        public boolean isOnline() {
            return online;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public ReaderState getReaderState() {
            return readerState;
        }

        final void attach(Scheduler scheduler) {
            connectivity.getState().subscribe(connectivityListener, scheduler);
            authStatus.subscribe(authListener, scheduler);
            reader.getState().subscribe(readerListener, scheduler);
        }

        final void detach() {
            connectivity.getState().unsubscribe(connectivityListener);
            authStatus.unsubscribe(authListener);
            reader.getState().unsubscribe(readerListener);
        }
    }
}
