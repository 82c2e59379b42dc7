/*
 * Runs one ReaderUpdateSession per reader tag, for the three supported Mirivo models reported
 * through onCompleted, to drive a software update. A session subscribes to connectivity, login and
 * reader state. The first two fold into a shared AuthState, and EventRouter routes each reader
 * state to a handler that answers with an UpdateAction on the reader. Handlers reuse a stored
 * ReaderSnapshot when it matches. Otherwise they report reader responses to the backend when
 * online and logged in, and they schedule delayed packet sends and retries. onStatus removes and
 * stops a session, which cancels its timers.
 */
package app.emv;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.cardreader.Command;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.core.AuthEvent;
import app.diagnostics.AppInfo;
import app.diagnostics.AppState;
import app.emv.ReaderUpdater.ReaderUpdateSession.AuthState;
import app.state.TerminalState;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import keystore.ReaderRepository;
import keystore.ReaderSnapshot;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import net.ixrino.ConnectivityMonitor;
import net.ixrino.PaymentService;
import threads.Scheduler;
import update.ReaderUpdateStatus;
import update.UpdateReaderError;

/**
 * Keeps one update session per registered Mirivo reader and drives its software update flow.
 */
public final class ReaderUpdater implements ReaderCallback {
    /**
     * Sessions keyed by reader tag; every read and write happens inside synchronized (this), while
     * start and stop run outside it.
     */
    private final Map<String, ReaderUpdateSession> sessions;
    private final ReaderRepository readerRepository;
    private final ConnectivityMonitor connectionState;
    private final AppInfo analytics;
    private final core.DeviceInfo settingsStore;
    private final AppState errorReporter;
    private final ObservableState<AuthEvent> loginStateObservable;
    private final Scheduler scheduler;

    public ReaderUpdater(ReaderRepository readerRepository, ConnectivityMonitor connectionState, AppInfo analytics, core.DeviceInfo settingsStore, AppState errorReporter, ObservableState<AuthEvent> loginStateObservable, Scheduler scheduler) {
        this.readerRepository = readerRepository;
        this.connectionState = connectionState;
        this.analytics = analytics;
        this.settingsStore = settingsStore;
        this.errorReporter = errorReporter;
        this.loginStateObservable = loginStateObservable;
        this.scheduler = scheduler;
        this.sessions = new LinkedHashMap<>();
    }

    /**
     * Registers and starts a session for a supported reader. A second call for a tag that is still
     * registered throws an AssertionError instead of replacing the running session.
     */
    @Override
    public void onCompleted(String tag, MirivoModel model, StatefulReader readerState) {
        // Only these three Mirivo models get a session; any other model is ignored.
        if (model != MirivoModel.MirivoV1 && model != MirivoModel.MirivoV2 && model != MirivoModel.MirivoTouchV1) return;
        ReaderUpdateSession session;
        synchronized (this) {
            if (sessions.containsKey(tag)) throw new AssertionError("Reader with tag '" + tag + "' already registered");
            session = new ReaderUpdateSession(tag, readerState, readerRepository, connectionState, analytics, settingsStore, errorReporter, loginStateObservable, scheduler);
            sessions.put(tag, session);

        }
        // Started outside the lock, so subscribing never runs while the map is held; if onStatus
        // removed the session meanwhile, the subscription is undone here.
        session.start();
        // Checks identity, not just presence. If onStatus removed this session during start, or a
        // later onCompleted registered a new session under the same tag, this one is stopped so
        // its observers do not linger.
        synchronized (this) {
            if (sessions.get(tag) == session) {
                return;
            }
        }
        session.stop();
    }

    /**
     * Unregisters and stops the reader's session; an unknown or already removed tag does nothing,
     * so repeated calls are harmless.
     */
    @Override
    public void onStatus(String tag) {
        ReaderUpdateSession session;
        synchronized (this) {
            session = sessions.remove(tag);
        }
        if (session != null) session.stop();
    }

    /**
     * Update driver for one reader. Its observers push functions into actionQueue. EventRouter
     * then calls the package-private handlers below, which dispatch UpdateAction events back
     * through readerState.
     */
    public static final class ReaderUpdateSession {
        private final String tag;
        private final StatefulReader readerState;
        private final ReaderRepository repository;
        private final ConnectivityMonitor stateStore;
        private final AppInfo analytics;
        private final core.DeviceInfo settingsStore;
        private final AppState errorReporter;
        private final ObservableState<AuthEvent> sessionState;
        private final Scheduler scheduler;
        private final logging.Logger log;
        /**
         * Timer names carry the tag, so cancels touch only this reader. handleInProgress and
         * retryFailed share the reboot name, so one cancel in stop covers both kinds of delayed
         * action.
         */
        private final String rebootTaskName;
        private final String batchDelayTaskName;
        /**
         * Observers are built once and kept, so stop can pass the very same instances to
         * removeObserver.
         */
        private final ValueListener<ReaderState> commandObserver;
        private final ValueListener<ConnectivityMonitor.ConnectionState> connectionObserver;
        private final ValueListener<AuthEvent> loginObserver;
        /**
         * Login and network state of the session; every observed change is applied through it.
         */
        private final MutableState<AuthState> actionQueue;

        public ReaderUpdateSession(String tag, StatefulReader readerState, ReaderRepository repository, ConnectivityMonitor stateStore, AppInfo analytics, core.DeviceInfo settingsStore, AppState errorReporter, ObservableState<AuthEvent> sessionState, Scheduler scheduler) {
            this.tag = tag;
            this.readerState = readerState;
            this.repository = repository;
            this.stateStore = stateStore;
            this.analytics = analytics;
            this.settingsStore = settingsStore;
            this.errorReporter = errorReporter;
            this.sessionState = sessionState;
            this.scheduler = scheduler;
            this.log = ReaderUpdaterLog.getLog(logging.Logger.Companion).withTag(tag);
            this.rebootTaskName = Intrinsics.stringPlus("reboot-task-", tag);
            this.batchDelayTaskName = Intrinsics.stringPlus("batch-delay-task-", tag);
            this.commandObserver = new ValueListener<ReaderState>(){

                @Override
                public void onChanged(ReaderState state) {
                    // Each reader state becomes an EventRouter applied to the auth state current
                    // at that moment.
                    actionQueue.update(new EventRouter(state, ReaderUpdateSession.this));
                }
            };
            this.connectionObserver = new ValueListener<ConnectivityMonitor.ConnectionState>(){

                @Override
                public void onChanged(ConnectivityMonitor.ConnectionState newValue) {
                    ConnectivityMonitor.ConnectionState state = (ConnectivityMonitor.ConnectionState)newValue;
                    actionQueue.update(new ApplyClientStatus(state));
                }
            };
            this.loginObserver = new ValueListener<AuthEvent>(){

                @Override
                public void onChanged(AuthEvent newValue) {
                    AuthEvent authState = (AuthEvent)newValue;
                    // Any AuthEvent other than LOGGED_IN counts as logged out.
                    boolean loggedIn = authState == AuthEvent.LOGGED_IN;
                    actionQueue.update(new SetLoggedIn(loggedIn));
                }
            };
            // Starts Online and logged out, so a Preparing status seen before any login event
            // dispatches AuthRequired instead of contacting the backend.
            this.actionQueue = MutableState.Companion.create$default(MutableState.Companion, (AuthState)new AuthState.Online(false), null, 2, (Object)null);
        }

        /**
         * Handles UpdateStarted: a Preparing status goes to handlePreparing, an InProgress status
         * puts the reader in Idle, and any other status throws an AssertionError.
         */
        void handleDispatch(AuthState authState, TerminalState.BaseState.UpdateStartedState event) {
            ReaderUpdateStatus status = event.getCardReader().getEvents();
            if (status instanceof UpdateStatus.PreparingStatus) {
                handlePreparing(authState, event, (UpdateStatus.PreparingStatus)status);
            } else {
                if (!(status instanceof UpdateStatus.InProgressStatus)) {
                    throw new AssertionError("Not expected status [" + status + "] for current state " + event);
                }
                sendIdle();
            }
        }

        /**
         * Shows a stored update matching the session, else requests it from the backend.
         */
        private void handlePreparing(AuthState authState, TerminalState.BaseState.UpdateStartedState event, final UpdateStatus.PreparingStatus status) {
            // The session timestamp in decimal is the key a stored snapshot must carry. For
            // timestamp 42, only a snapshot whose tag is "42" is reused; anything else counts as
            // stale.
            String timestampTag = String.valueOf(status.getSession().getTimestamp());
            ReaderSnapshot update = repository.load(tag);
            if (update == null || !Intrinsics.areEqual((Object)update.getTag(), (Object)timestampTag)) {
                // Offline is checked before login, so a session that is both offline and logged
                // out reports NetworkError, not AuthRequired.
                if (authState instanceof AuthState.Offline) {
                    readerState.dispatch(new UpdateAction.Failed(UpdateReaderError.NetworkError));
                } else if (!authState.getLoggedIn()) {
                    readerState.dispatch(new UpdateAction.Failed(UpdateReaderError.AuthRequired));
                } else {
                    RequestBuilder request = RequestBuilder.COMPANION.create(analytics, settingsStore, errorReporter.getTracker()).setConversationContext(status.getSession().getTag()).setResponsePayloads(status.getChunks()).setProtocolState("RESPONSE_FROM_READER").setReaderSerialNumber(event.getReader().getSerial());
                    // The reply reaches this session through the two handlers. Success saves the
                    // snapshot and dispatches Done; failure dispatches Failed with the callback's
                    // error. The timestamp tag is passed along with them.
                    sendUpdateRequest(status.getSession().getClient(), request, new BackendResponseCallback(log, new RequestSucceededHandler(this), new RequestFailedHandler(this), timestampTag, null, 16, null));
                }
            } else {
                // A matching snapshot is shown without any backend call. The new ReaderConnection
                // keeps the session's timestamp, packet and client but takes the snapshot's name
                // as its tag.
                ReaderConnection answer = new ReaderConnection(status.getSession().getTimestamp(), update.getName(), status.getSession().getPacket(), status.getSession().getClient());
                readerState.dispatch(new UpdateAction.ShowUpdate(update.getReaders(), answer));
            }
        }

        private void sendIdle() {
            readerState.dispatch(UpdateAction.Idle.INSTANCE);
        }

        /**
         * Every backend call goes to the same route, through the PaymentService client carried by
         * the status's ReaderConnection.
         */
        private void sendUpdateRequest(PaymentService client, RequestBuilder request, PaymentService.Callback callback) {
            String route = "mirivo/readersoftware/update";
            client.connect(route, request.build(), callback);
        }

        void onRequestFailed(UpdateReaderError error) {
            readerState.dispatch(new UpdateAction.Failed(error));
        }

        /**
         * The snapshot is saved under the reader's tag before Done is dispatched, so a later
         * Preparing pass can find it in the repository.
         */
        void onRequestSucceed(ReaderSnapshot update) {
            repository.save(tag, update);
            readerState.dispatch(UpdateAction.Done.INSTANCE);
        }

        /**
         * Sends the next packet of the batch, or asks for the next batch once all are sent.
         */
        void handleStatus(final TerminalState.BaseState.UpdateBatchState event) {
            final ReaderUpdateStatus status = event.getCardReader().getEvents();
            if (!(status instanceof UpdateStatus.InProgressStatus)) {
                throw new AssertionError("Not expected status [" + status + "] for current state " + event);
            }
            // The number of results received so far is the index of the next packet. With 3
            // results for 5 packets, packet 3 is sent; with 5 of 5, control falls to the else
            // branch.
            int nextPacket = ((UpdateStatus.InProgressStatus)status).getChunks().size();
            if (nextPacket < ((UpdateStatus.InProgressStatus)status).getPackets().size()) {
                final Command.CommandBuilder packetBuilder = ((UpdateStatus.InProgressStatus)status).getPackets().get(nextPacket).builder();
                if (event.getReader().getModel() != MirivoModel.MirivoV2) {
                    readerState.dispatch(new UpdateAction.SendPacket(packetBuilder));
                } else {
                    // V2 readers get each packet after a short delay
                    scheduler.cancel(batchDelayTaskName);
                    final class SendPacketTask extends Lambda<Unit> implements Function0<Unit> {
                        public SendPacketTask() {
                            super(0);
                        }

                        @Override
                        public Unit invoke() {
                            dispatchSendPacket();
                            return Unit.INSTANCE;
                        }

                        public final void dispatchSendPacket() {
                            ReaderUpdateSession.this.readerState.dispatch(new UpdateAction.SendPacket(packetBuilder));
                        }
                    }
                    // Together with the cancel just before, this leaves at most one delayed send
                    // pending per reader, so a newer batch state replaces a send that has not
                    // fired yet. The task captures the builder chosen now.
                    scheduler.postDelayed(batchDelayTaskName, 750L, TimeUnit.MILLISECONDS, new SendPacketTask());
                }
            } else {
                // Every packet has a result, so the session's own command builder is dispatched as
                // BuildRequest.
                final Command.CommandBuilder requestBuilder = ((UpdateStatus.InProgressStatus)status).getSession().getPacket().builder();
                readerState.dispatch(new UpdateAction.BuildRequest(requestBuilder));
            }
        }

        /**
         * Starts the reboot timeout and reports the reader responses to the backend.
         */
        void handleInProgress(final AuthState authState, final TerminalState.BaseState.UpdateRebootingState event) {
            final ReaderUpdateStatus status = event.getCardReader().getEvents();
            if (!(status instanceof UpdateStatus.InProgressStatus)) {
                throw new AssertionError("Not expected status [" + status + "] for current state " + event);
            }
            final class RetryTask extends Lambda<Unit> implements Function0<Unit> {
                public RetryTask() {
                    super(0);
                }

                @Override
                public Unit invoke() {
                    dispatchRetry();
                    return Unit.INSTANCE;
                }

                public final void dispatchRetry() {
                    ReaderUpdateSession.this.readerState.dispatch(UpdateAction.Retry.INSTANCE);
                }
            }
            // Posted before the auth check, so the 120 s Retry timer runs even when offline or
            // logged out; in this class only stop cancels it.
            scheduler.postDelayed(rebootTaskName, 120L, TimeUnit.SECONDS, new RetryTask());
            // Reader responses are reported only when online and logged in. The reply goes to a
            // LoggingResponseCallback given just the logger, not to this session's success and
            // failure handlers.
            if (!(authState instanceof AuthState.Offline) && authState.getLoggedIn()) {
                RequestBuilder request = RequestBuilder.COMPANION.create(analytics, settingsStore, errorReporter.getTracker()).setConversationContext(((UpdateStatus.InProgressStatus)status).getSession().getTag()).setResponsePayloads(((UpdateStatus.InProgressStatus)status).getChunks()).setProtocolState("RESPONSE_FROM_READER").setReaderSerialNumber(event.getReader().getSerial());
                sendUpdateRequest(((UpdateStatus.InProgressStatus)status).getSession().getClient(), request, new LoggingResponseCallback(log));
            }
        }

        /**
         * UpdateApplying is always answered with Reboot; the event's contents are not read.
         */
        void requestReboot(TerminalState.BaseState.UpdateApplyingState event) {
            readerState.dispatch(UpdateAction.Reboot.INSTANCE);
        }

        /**
         * A failed update is tried again after the same 120 s as a reboot's retry: Done takes the reader from
         * UpdateFailed back to UpdateStarted, which asks the backend for the update again.
         */
        void retryFailed(TerminalState.BaseState.UpdateFailedState event) {
            scheduler.postDelayed(rebootTaskName, 120L, TimeUnit.SECONDS, () -> {
                readerState.dispatch(UpdateAction.Done.INSTANCE);
                return Unit.INSTANCE;
            });
        }

        /**
         * ReaderUpdater calls this outside its lock and calls stop if the session was removed
         * meanwhile; all three subscriptions are made with the scheduler.
         */
        public final void start() {
            stateStore.getState().subscribe(connectionObserver, scheduler);
            sessionState.subscribe(loginObserver, scheduler);
            readerState.getState().subscribe(commandObserver,scheduler);

        }

        /**
         * Removes the same observer instances and cancels both named timers, so no pending Retry,
         * Done or delayed packet send reaches the reader afterwards.
         */
        public final void stop() {
            stateStore.getState().removeObserver(connectionObserver);
            sessionState.removeObserver(loginObserver);
            readerState.getState().removeObserver(commandObserver);
            scheduler.cancel(rebootTaskName);
            scheduler.cancel(batchDelayTaskName);
        }


        /**
         * Login and network state of the session.
         */
        public static abstract class AuthState {
            private final boolean loggedIn;

            /**
             * The private constructor allows only the nested Online and Offline subclasses, which
             * is why ApplyClientStatus and SetLoggedIn treat any other subtype as unreachable.
             */
            private AuthState(boolean loggedIn) {
                this.loggedIn = loggedIn;
            }

            public final boolean getLoggedIn() {
                return this.loggedIn;
            }

            public static final class Online extends AuthState {
                public Online(boolean loggedIn) {
                    super(loggedIn);
                }
            }

            public static final class Offline extends AuthState {
                public Offline(boolean loggedIn) {
                    super(loggedIn);
                }
            }
        }
    }
}
