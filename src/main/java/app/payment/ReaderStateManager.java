package app.payment;

import app.diagnostics.AppInfo;
import app.diagnostics.AppState;
import auth.AuthState;
import app.emv2.EmvResponseBuilder;
import backend.FinishedMessage;
import backend.ProtocolState;
import backend.ReaderCommands;
import backend.ResponseParsers;
import device.Reader;
import device.ReaderData;
import device.ReaderDescriptor;
import device.ReaderObserver;
import device.ReaderStatus;
import app.cardreader.Translator;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import lifecycle.Scope;
import platform.Clock;
import logging.Logger;
import network.Connectivity;
import network.HttpClient;
import protocol.BackendResponse;
import app.network.ResponseParser;
import store.Listener;
import store.Observable;
import store.Store;

/**
 * Keeps one ReaderSession per reader tag, in registration order. Map access is guarded by this
 * object's monitor, while attach and detach run outside it.
 */
public final class ReaderStateManager implements ReaderObserver {
    private final Connectivity requestClient;
    private final AppInfo requestSigner;
    private final Clock logSink;
    private final AppState configStore;
    private final Observable<AuthState> stateStream;
    private final Translator transactionCache;
    private final Scope scope;
    private final Map<String, ReaderSession> readers;

    public ReaderStateManager(
            Connectivity requestClient,
            AppInfo requestSigner,
            Clock logSink,
            AppState configStore,
            Observable<AuthState> stateStream,
            Translator transactionCache,
            Scope scope
    ) {
        this.requestClient = requestClient;
        this.requestSigner = requestSigner;
        this.logSink = logSink;
        this.configStore = configStore;
        this.stateStream = stateStream;
        this.transactionCache = transactionCache;
        this.scope = scope;

        this.readers = new LinkedHashMap<>();
    }

    /**
     * An unknown tag is a no-op. The session is removed under the lock but detached after it, so
     * unsubscribing never runs while the manager's monitor is held.
     */
    @Override
    public void onStatus(String tag) {
        final ReaderSession reader;
        synchronized (this) {
            reader = readers.remove(tag);
        }
        if (reader != null) {
            reader.detach();
        }
    }

    /**
     * Registers a session for a newly completed reader. A tag that is already present raises
     * AssertionError instead of replacing the live session.
     */
    @Override
    public void onCompleted(String tag, ReaderDescriptor id, Reader reader) {
        final ReaderSession session;
        final Scope stateScope;
        synchronized (this) {
            stateScope = scope;
            if (readers.containsKey(tag)) {
                throw new AssertionError("Reader with tag '" + tag + "' already registered");
            }
            // Arguments map by position: requestClient as Connectivity, requestSigner as AppInfo,
            // logSink as Clock, configStore as AppState. A null parser with flags 256 gives (256 &
            // 256) != 0, so the default ResponseParser is created.
            session = new ReaderSession(tag, reader,
                    requestClient, requestSigner,
                    logSink, configStore,
                    stateStream, transactionCache,
                    null, 256, null
            );
            // The session is stored before attach runs, so a status event for this tag that
            // arrives during attach can already find and detach it.
            readers.put(tag, session);
        }
        session.attach(stateScope);
    }

    /**
     * Per-reader bridge: reader, connectivity and auth changes all become updates to one state
     * store. Reader results that need the backend are posted from here.
     */
    public static final class ReaderSession {
        private final Reader reader;
        private final Connectivity connectivity;
        private final AppInfo appInfo;
        private final AppState appState;
        private final Translator translator;
        private final ResponseParser responseParser;
        private final Logger logger;
        private final Observable<AuthState> authState;
        private final Store<ReaderState> stateMachine;
        private final Listener<ReaderStatus> readerStateListener;
        private final Listener<Connectivity.State> connectivityListener;
        private final Listener<AuthState> authListener;
        private final Clock clock;

        public ReaderSession(
                String tag,
                Reader reader,
                Connectivity connectivity,
                AppInfo appInfo,
                Clock clock,
                AppState appState,
                Observable<AuthState> authState,
                Translator translator,
                ResponseParser responseParser
        ) {
            this.reader = reader;
            this.connectivity = connectivity;
            this.appInfo = appInfo;
            this.appState = appState;
            this.clock = clock;
            this.authState = authState;
            this.translator = translator;
            this.responseParser = responseParser;
            this.logger = ReaderLogging.factory(Logger.Companion).withTag(tag);
            // Listeners fetch stateMachine through stateMachineOf each time they fire, not at
            // construction, which is why the store can be assigned after them.
            this.readerStateListener = new Listener<ReaderStatus>() {
                @Override
                public void onChanged(ReaderStatus status) {
                    stateMachineOf(ReaderSession.this).update(new ReaderStatusUpdate(status, ReaderSession.this));
                }
            };
            this.connectivityListener = new Listener<Connectivity.State>() {
                @Override
                public void onChanged(Connectivity.State connectivity) {
                    stateMachineOf(ReaderSession.this).update(new ConnectivityStateUpdate(connectivity));
                }
            };
            this.authListener = new Listener<AuthState>() {
                @Override
                public void onChanged(AuthState auth) {
                    // Any auth state other than LOGGED_IN disables the session, and backend-bound
                    // reader data then gets AuthRequired.
                    boolean b = auth == AuthState.LOGGED_IN;
                    stateMachineOf(ReaderSession.this).update(new ReaderSessionEnabledUpdate(b));
                }
            };
            // Starts Idle and disabled, so no backend request is made until auth reports
            // LOGGED_IN.
            this.stateMachine = Store.Companion.create$default(
                    Store.Companion,
                    new ReaderState.Idle(false),
                    null, 2, null);
        }

        // Kotlin default-argument constructor: bit 0x100 of flags selects the default response parser.
        public ReaderSession(String tag, Reader reader, Connectivity connectivity, AppInfo appInfo, Clock clock, AppState appState, Observable<AuthState> authState, Translator translator, ResponseParser responseParser, int flags, kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this(tag, reader, connectivity, appInfo, clock, appState, authState, translator, (flags & 256) != 0 ? ResponseParser.FACTORY.create() : responseParser);
        }

        /**
         * enabled follows login, while Idle or Busy follows connectivity. Each update builds a new
         * state and carries the other dimension over unchanged.
         */
        public abstract static class ReaderState {
            private final boolean enabled;

            private ReaderState(boolean enabled) {
                this.enabled = enabled;
            }

            public final boolean isEnabled() {
                return enabled;
            }

            public static final class Idle extends ReaderState {
                public Idle(boolean enabled) {
                    super(enabled);
                }
            }

            public static final class Busy extends ReaderState {
                public Busy(boolean enabled) {
                    super(enabled);
                }
            }
        }

        /**
         * Handles one backend round trip for one reader request. Each outcome ends in exactly one
         * reader.send tagged with uuid, except the AssertionError paths, which throw out of
         * onSuccess.
         */
        public static final class ResponseCallback implements HttpClient.Callback {
            private final Logger logger;
            private final Reader reader;
            private final UUID uuid;
            private final BackendSession source;
            private final boolean online;
            private final Translator translator;
            private final ResponseParser responseParser;

            public ResponseCallback(
                    Logger logger,
                    Reader reader,
                    UUID uuid,
                    BackendSession source,
                    boolean online,
                    Translator translator,
                    ResponseParser responseParser
            ) {
                this.logger = logger;
                this.reader = reader;
                this.uuid = uuid;
                this.source = source;
                this.online = online;
                this.translator = translator;
                this.responseParser = responseParser;
            }

            /**
             * With online set, every error routed here becomes CanceledByReader; offline, the
             * specific error passes through. The COMMUNICATION_FINISHED branch bypasses this and
             * picks its own type.
             */
            private PaymentError mapError(PaymentError error) {
                if (online) {
                    return new PaymentError.CanceledByReader(translator);
                } else {
                    return error;
                }
            }

            @Override
            public void onSuccess(HttpClient.Response body) {
                try {
                    // Checks run in order: HTTP failure, backend status, missing payload, then
                    // protocol state. A null or empty body after a successful HTTP code ends as
                    // EmptyResponse.
                    if (!body.isSuccessful()) {
                        logger.debug(new StringBuilder("App <- Backend http code: ").append(body.code()).toString());
                        reader.send(new IdentifiedPayload(uuid, mapError(new PaymentError.BackendError(translator, null))));
                        return;
                    }
                    String content = body.body();
                    logger.debug(new StringBuilder("App <- Backend ").append(content).toString());
                    if (content != null && content.length() != 0) {
                        BackendResponse response = responseParser.parse(content);
                        if (response.getStatus() != 200) {
                            reader.send(new IdentifiedPayload(uuid, mapError(new PaymentError.BackendError(translator, null))));
                            int status = response.getStatus();
                            // Only 5xx statuses are reported as server errors: 503 is reported,
                            // 404 is not. Both still send BackendError to the reader.
                            if (500 <= status && status <= 599) {
                                body.reportServerError();
                            }
                            return;
                        }
                        if (!response.hasPayload()) {
                            reader.send(new IdentifiedPayload(uuid, mapError(new PaymentError.EmptyPayload(translator))));
                            return;
                        }
                        ProtocolState protocolState = ResponseParsers.fetchAccount(response);
                        logger.debug(new StringBuilder("Processing new protocol state: ").append(protocolState.getState()).toString());
                        String state = protocolState.getState();
                        if (kotlin.jvm.internal.Intrinsics.areEqual(state, "ISSUE_READER_COMMAND")) {
                            ReaderCommands commands = ResponseParsers.fetchBalance(response);
                            BackendSession nextSource = source.withContext(commands.getContext());
                            // Context "op" must carry exactly one command. More than one throws
                            // AssertionError, which the IOException catch below does not
                            // intercept.
                            if (kotlin.jvm.internal.Intrinsics.areEqual(commands.getContext(), "op") && commands.getCommands().size() > 1) {
                                throw new AssertionError("Online pin context should have only one command");
                            }
                            // The reader gets the next commands together with a BackendSession
                            // holding the new conversation context, which the following
                            // sendToBackend reads.
                            reader.send(new PaymentItems(uuid, commands.getCommands(), nextSource));
                            return;
                        }
                        PaymentError error;
                        if (kotlin.jvm.internal.Intrinsics.areEqual(state, "COMMUNICATION_FINISHED")) {
                            // An approved result is not handled by this manager and throws rather
                            // than being reported as an error.
                            if (kotlin.jvm.internal.Intrinsics.areEqual(protocolState.getResult(), "TRANSACTION_APPROVED")) {
                                throw new AssertionError("State TRANSACTION_APPROVED is not supported by this state manager");
                            }
                            FinishedMessage finished = ResponseParsers.fetchSettings(response);
                            String title = translator.getStringByKey(Translator.Category.Device, finished.getTitleKey());
                            String message = translator.getStringByKey(Translator.Category.Device, finished.getMessageKey());
                            error = online ?
                                    new PaymentError.CanceledByBackend(title, message, protocolState.getResult()) :
                                    new PaymentError.BackendError(title, message, protocolState.getResult());
                        } else {
                            error = mapError(new PaymentError.UnsupportedConversation(translator));
                        }

                        reader.send(new IdentifiedPayload(uuid, error));
                        return;
                    }
                    reader.send(new IdentifiedPayload(uuid, mapError(new PaymentError.EmptyResponse(translator))));
                } catch (IOException ex) {
                    logger.error("Response processing failed", ex);
                    reader.send(new IdentifiedPayload(uuid, mapError(new PaymentError.NetworkError(translator))));
                }
            }

            @Override
            public void onError(IOException error) {
                logger.error("Request failed", error);
                reader.send(new IdentifiedPayload(uuid, mapError(new PaymentError.NetworkError(translator))));
            }
        }

        /**
         * These static accessors let the update classes reach a session's private store and
         * reducers.
         */
        static Store stateMachineOf(ReaderSession $this) {
            return $this.stateMachine;
        }

        static ReaderState reduceNetwork(
                ReaderSession $this,
                ReaderState state,
                ReaderResult.CommandExecuted data) {
            return $this.onNetworkCommand(state, data);
        }

        static ReaderState reduceData(
                ReaderSession $this,
                ReaderState state,
                ReaderResult.ResponsesReady data) {
            return $this.onDataCommand(state, data);
        }

        /**
         * The index of the next command equals the number of responses so far. With 3 commands and
         * 1 response, commands[1] is sent; with 3 responses, all are done and RequestId is sent
         * instead. The state is returned unchanged.
         */
        private ReaderState onNetworkCommand(ReaderState state, ReaderResult.CommandExecuted data) {
            int next = data.getResponses().size();
            if (next < data.getCommands().size()) {
                reader.send(new ReaderCommandEnvelope(data.getConfig().getLocalUuid(), data.getCommands().get(next).builder()));
            } else {
                reader.send(new RequestId(data.getConfig().getLocalUuid()));
            }
            return state;
        }

        /**
         * Busy is checked before enabled, so a session that is both offline and logged out reports
         * NetworkError. Neither case contacts the backend, and the state is never changed here.
         */
        private ReaderState onDataCommand(ReaderState state, ReaderResult.ResponsesReady data) {
            if (state instanceof ReaderState.Busy) {
                PaymentError error = new PaymentError.NetworkError(translator);
                reader.send(new IdentifiedPayload(data.getConfig().getLocalUuid(), error));
                return state;
            }
            if (!state.isEnabled()) {
                PaymentError error = new PaymentError.AuthRequired(translator);
                reader.send(new IdentifiedPayload(data.getConfig().getLocalUuid(), error));
                return state;
            }

            sendToBackend(data.getReaderData(), data.getResponses(), data.getConfig(), data.getSession());
            return state;
        }

        /**
         * commands holds the reader's response payloads, which are sent with protocol state
         * RESPONSE_FROM_READER.
         */
        private void sendToBackend(ReaderData info, List<byte[]> commands, TransactionConfig config, BackendSession source) {
            EmvResponseBuilder builder = EmvResponseBuilder.FACTORY.create(appInfo, clock.now(), appState.getTracker())
                    .setAmount(config.getAmount())
                    .addReferences(config.getReferences())
                    .setCurrency(config.getCurrency())
                    .setReaderIdentifier(info.getDevice().packageNameFor(info.getIdentifier()))
                    .setLocalUuid(config.getLocalUuid())
                    .setConversationContext(source.getConversationContext())
                    .setResponsePayloads(commands)
                    .setDescriptorsResponse(source.getDescriptorsResponse())
                    .setProtocolState("RESPONSE_FROM_READER");
            // Installments are added only when configured; otherwise the request carries none.
            Installments installments = config.getInstallments();
            if (installments != null) {
                builder.setInstallmentsAndAccountType(installments.getCount(), installments.getAccountType());
            }
            Gratuity gratuity = config.getGratuity();
            // Only a Custom gratuity adds an amount; any other Gratuity value adds nothing.
            if (gratuity instanceof Gratuity.Custom) {
                builder.setGratuityAmount(((Gratuity.Custom) gratuity).getAmount());
            }
            String url = builder.build();
            logger.debug(new StringBuilder("App -> Backend ").append(url).toString());
            // The callback is bound to this request's local UUID, so its reply reaches the reader
            // under the same id.
            HttpClient.Callback callback = new ResponseCallback(logger,
                    reader, config.getLocalUuid(), source,
                    config.isOnline(),
                    translator,
                    responseParser);
            source.getHttpClient().post(CardSessionFactory.create(source.getEndpoint(),
                    info.getDevice()), url, callback);
        }

        /**
         * Reader status is subscribed last, so the connectivity and auth listeners are registered
         * before reader results start reaching the store.
         */
        public final void attach(Scope stateScope) {
            connectivity.getState().subscribe(connectivityListener, stateScope);
            authState.subscribe(authListener, stateScope);
            reader.getState().subscribe(readerStateListener, stateScope);
        }

        /**
         * Unsubscribes the same three listeners that attach registered. Nothing is removed from
         * the manager's map here.
         */
        public final void detach() {
            connectivity.getState().unsubscribe(connectivityListener);
            authState.unsubscribe(authListener);
            reader.getState().unsubscribe(readerStateListener);
        }
    }
}
