/*
 * Keeps one ReaderSession per reader tag, created in onCompleted and removed in onStatus. Each
 * session funnels connectivity, login and reader-result changes into a single MutableState of
 * ReaderState through Function1 update objects. Connectivity decides Idle versus Busy and login
 * decides the enabled flag, while reader results act through side effects: the next command goes
 * to the reader, or collected responses are posted to the backend. ResponseCallback then turns the
 * backend reply into more commands or an error for the reader. A session is attached after it is
 * stored and detached after it is removed.
 */
package app.payment;

import app.diagnostics.AppInfo;
import app.diagnostics.AppState;
import app.core.AuthEvent;
import app.emv2.EmvResponseBuilder;
import app.emv2.EmvErrorResult;
import app.emv2.EmvProtocolStatus;
import app.emv2.EmvCommandRequest;
import app.emv2.JsonUtils;
import app.cardreader.StatefulReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.Translator;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import threads.Scheduler;
import platform.ClockFactory;
import logging.Logger;
import net.ixrino.ConnectivityMonitor;
import net.ixrino.PaymentService;
import app.network.ApiResponse;
import app.network.ResponseParser;
import app.state2.ValueListener;
import app.state2.ObservableState;
import app.state2.MutableState;

public final class ReaderStateManager implements ReaderCallback {
    private final ConnectivityMonitor connectivity;
    private final AppInfo appInfo;
    private final ClockFactory clock;
    private final AppState appState;
    private final ObservableState<AuthEvent> stateStream;
    private final Translator translator;
    private final Scheduler scope;
    /**
     * Keyed by reader tag; it is read and written only while holding this manager's lock.
     */
    private final Map<String, ReaderSession> readers;

    public ReaderStateManager(
            ConnectivityMonitor connectivity,
            AppInfo appInfo,
            ClockFactory clock,
            AppState appState,
            ObservableState<AuthEvent> stateStream,
            Translator translator,
            Scheduler scope
    ) {
        this.connectivity = connectivity;
        this.appInfo = appInfo;
        this.clock = clock;
        this.appState = appState;
        this.stateStream = stateStream;
        this.translator = translator;
        this.scope = scope;

        this.readers = new LinkedHashMap<>();
    }

    @Override
    public void onStatus(String tag) {
        final ReaderSession reader;
        synchronized (this) {
            // Removing under the lock but detaching after it keeps the lock held only for the map
            // change; an unknown tag is ignored.
            reader = readers.remove(tag);
        }
        if (reader != null) {
            reader.detach();
        }
    }

    @Override
    public void onCompleted(String tag, MirivoModel id, StatefulReader reader) {
        final ReaderSession session;
        final Scheduler stateScope;
        synchronized (this) {
            stateScope = scope;
            // A tag may be registered once; registering it again without an onStatus for that tag
            // fails with AssertionError instead of replacing the live session.
            if (readers.containsKey(tag)) {
                throw new AssertionError("StatefulReader with tag '" + tag + "' already registered");
            }
            // A null parser with flags 256 gives (256 & 256) != 0, so the default ResponseParser is
            // created.
            session = new ReaderSession(tag, reader,
                    connectivity, appInfo,
                    clock, appState,
                    stateStream, translator,
                    null, 256, null
            );
            readers.put(tag, session);
        }
        // Subscriptions start only once the session is stored in the map, and the manager lock is
        // not held while listeners are registered.
        session.attach(stateScope);
    }

    /**
     * Per-reader bridge: reader, connectivity and auth changes all become updates to one state
     * store. StatefulReader results that need the backend are posted from here.
     */
    public static final class ReaderSession {
        private final StatefulReader reader;
        private final ConnectivityMonitor connectivity;
        private final AppInfo appInfo;
        private final AppState appState;
        private final Translator translator;
        private final ResponseParser responseParser;
        private final Logger logger;
        private final ObservableState<AuthEvent> authState;
        /**
         * Single store for this reader: every listener routes its change through update with a
         * Function1 that maps the old ReaderState to the new one.
         */
        private final MutableState<ReaderState> stateMachine;
        private final ValueListener<app.cardreader.ReaderState> readerStateListener;
        private final ValueListener<ConnectivityMonitor.ConnectionState> connectivityListener;
        private final ValueListener<AuthEvent> authListener;
        private final ClockFactory clock;

        public ReaderSession(
                String tag,
                StatefulReader reader,
                ConnectivityMonitor connectivity,
                AppInfo appInfo,
                ClockFactory clock,
                AppState appState,
                ObservableState<AuthEvent> authState,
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
            this.logger = ReaderLoggers.getLogger(Logger.Companion).withTag(tag);
            // Each listener reaches the store through stateMachineOf when it fires, so creating
            // them before stateMachine is assigned below works as long as attach runs after
            // construction.
            this.readerStateListener = new ValueListener<app.cardreader.ReaderState>() {
                @Override
                public void onChanged(app.cardreader.ReaderState status) {
                    stateMachineOf(ReaderSession.this).update(new ReaderStatusUpdate(status, ReaderSession.this));
                }
            };
            this.connectivityListener = new ValueListener<ConnectivityMonitor.ConnectionState>() {
                @Override
                public void onChanged(ConnectivityMonitor.ConnectionState connectivity) {
                    stateMachineOf(ReaderSession.this).update(new ConnectivityStateUpdate(connectivity));
                }
            };
            this.authListener = new ValueListener<AuthEvent>() {
                @Override
                public void onChanged(AuthEvent auth) {
                    // Any AuthEvent other than LOGGED_IN disables the session, which makes
                    // onDataCommand answer reader responses with AuthRequired.
                    boolean b = auth == AuthEvent.LOGGED_IN;
                    stateMachineOf(ReaderSession.this).update(new ReaderSessionEnabledUpdate(b));
                }
            };
            // Starts Idle and disabled, so reader responses are refused with AuthRequired until a
            // LOGGED_IN event arrives.
            this.stateMachine = MutableState.Companion.create$default(MutableState.Companion,
                    new ReaderState.Idle(false),
                    null, 2, null);
        }

        // Kotlin default-argument constructor: bit 0x100 of flags selects the default response parser.
        public ReaderSession(String tag, StatefulReader reader, ConnectivityMonitor connectivity, AppInfo appInfo, ClockFactory clock, AppState appState, ObservableState<AuthEvent> authState, Translator translator, ResponseParser responseParser, int flags, kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this(tag, reader, connectivity, appInfo, clock, appState, authState, translator, (flags & 256) != 0 ? ResponseParser.FACTORY.create() : responseParser);
        }

        /**
         * Idle means connected and Busy means connectivity is Disconnected or Initial; both carry
         * the enabled flag set from login events. The private constructor limits subclasses to the
         * nested Idle and Busy.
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
         * Handles one backend reply for the transaction uuid. It answers the reader either with
         * the next PaymentItems or with an IdentifiedPayload holding a PaymentError.
         */
        public static final class ResponseCallback implements PaymentService.Callback {
            private final Logger logger;
            private final StatefulReader reader;
            private final UUID uuid;
            private final ReaderCommand source;
            private final boolean online;
            private final Translator translator;
            private final ResponseParser responseParser;

            public ResponseCallback(
                    Logger logger,
                    StatefulReader reader,
                    UUID uuid,
                    ReaderCommand source,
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
             * With online set, the given error is discarded and CanceledByReader is sent in its
             * place; otherwise it passes through unchanged. The COMMUNICATION_FINISHED branch does
             * not use this and picks CanceledByBackend or BackendError itself.
             */
            private PaymentError mapError(PaymentError error) {
                if (online) {
                    return new PaymentError.CanceledByReader(translator);
                } else {
                    return error;
                }
            }

            @Override
            public void onSuccess(PaymentService.Result2 body) {
                try {
                    // A failing HTTP code is reported as BackendError before the body is read at
                    // all.
                    if (!body.isSuccessful()) {
                        logger.debug(new StringBuilder("App <- Backend http code: ").append(body.getCode()).toString());
                        reader.send(new IdentifiedPayload(uuid, mapError(new PaymentError.BackendError(translator, null))));
                        return;
                    }
                    String content = body.getBody();
                    logger.debug(new StringBuilder("App <- Backend ").append(content).toString());
                    // A null or zero-length body skips parsing and falls through to EmptyResponse
                    // at the end.
                    if (content != null && content.length() != 0) {
                        ApiResponse response = responseParser.parse(content);
                        // A status other than 200 inside the parsed body also gives BackendError.
                        // Only 500 to 599 is additionally reported as a server error, after the
                        // reader has been answered. For example, 503 sends BackendError and then
                        // calls reportServerError, while 404 only sends.
                        if (response.getStatusCode() != 200) {
                            reader.send(new IdentifiedPayload(uuid, mapError(new PaymentError.BackendError(translator, null))));
                            int status = response.getStatusCode();
                            if (500 <= status && status <= 599) {
                                body.reportServerError();
                            }
                            return;
                        }
                        if (!response.hasPayload()) {
                            reader.send(new IdentifiedPayload(uuid, mapError(new PaymentError.EmptyPayload(translator))));
                            return;
                        }
                        EmvProtocolStatus protocolState = JsonUtils.fetchAccount(response);
                        logger.debug(new StringBuilder("Processing new protocol state: ").append(protocolState.getProtocolState()).toString());
                        String state = protocolState.getProtocolState();
                        // ISSUE_READER_COMMAND continues the conversation: the reply's commands
                        // and context go back to the reader instead of an error.
                        if (kotlin.jvm.internal.Intrinsics.areEqual(state, "ISSUE_READER_COMMAND")) {
                            EmvCommandRequest commands = JsonUtils.fetchBalance(response);
                            ReaderCommand nextSource = source.withTag(commands.getConversationContext());
                            // In the op context at most one command is allowed; more than one
                            // throws AssertionError and nothing is sent to the reader.
                            if (kotlin.jvm.internal.Intrinsics.areEqual(commands.getConversationContext(), "op") && commands.getCommands().size() > 1) {
                                throw new AssertionError("Online pin context should have only one command");
                            }
                            // The reader gets the next commands together with a ReaderCommand
                            // holding the new conversation context, which the following
                            // sendToBackend reads.
                            reader.send(new PaymentItems(uuid, commands.getCommands(), nextSource));
                            return;
                        }
                        PaymentError error;
                        // COMMUNICATION_FINISHED ends the conversation with an error built from
                        // translated title and message keys. TRANSACTION_APPROVED as the result
                        // throws, because this manager has no success path.
                        if (kotlin.jvm.internal.Intrinsics.areEqual(state, "COMMUNICATION_FINISHED")) {
                            if (kotlin.jvm.internal.Intrinsics.areEqual(protocolState.getConversationResult(), "TRANSACTION_APPROVED")) {
                                throw new AssertionError("State TRANSACTION_APPROVED is not supported by this state manager");
                            }
                            EmvErrorResult finished = JsonUtils.fetchSettings(response);
                            String title = translator.getStringByKey(Translator.TranslationScope.Device, finished.getTitleKey());
                            String message = translator.getStringByKey(Translator.TranslationScope.Device, finished.getMessageKey());
                            error = online ?
                                    new PaymentError.CanceledByBackend(title, message, protocolState.getConversationResult()) :
                                    new PaymentError.BackendError(title, message, protocolState.getConversationResult());
                        } else {
                            // Any other protocol state is reported as UnsupportedConversation,
                            // subject to mapError.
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
         * Static accessors that let ReaderStatusUpdate and the anonymous listeners reach this
         * session's private store and reducers.
         */
        static MutableState stateMachineOf(ReaderSession $this) {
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
         * Uses the number of collected responses as the index of the next command. For example,
         * with 3 commands and 1 response it sends command 1, and once 3 responses exist it sends
         * RequestId instead. The state is returned unchanged.
         */
        private ReaderState onNetworkCommand(ReaderState state, ReaderResult.CommandExecuted data) {
            int next = data.getResponses().size();
            if (next < data.getCommands().size()) {
                reader.send(new ReaderCommandEnvelope(data.getConfig().getLocalId(), data.getCommands().get(next).builder()));
            } else {
                reader.send(new RequestId(data.getConfig().getLocalId()));
            }
            return state;
        }

        private ReaderState onDataCommand(ReaderState state, ReaderResult.ResponsesReady data) {
            // Busy is checked before the enabled flag, so a disconnected, logged-out session
            // reports NetworkError rather than AuthRequired. No branch changes the state; only
            // side effects differ.
            if (state instanceof ReaderState.Busy) {
                PaymentError error = new PaymentError.NetworkError(translator);
                reader.send(new IdentifiedPayload(data.getConfig().getLocalId(), error));
                return state;
            }
            if (!state.isEnabled()) {
                PaymentError error = new PaymentError.AuthRequired(translator);
                reader.send(new IdentifiedPayload(data.getConfig().getLocalId(), error));
                return state;
            }

            sendToBackend(data.getReaderData(), data.getResponses(), data.getConfig(), data.getSession());
            return state;
        }

        /**
         * Builds one RESPONSE_FROM_READER request from the transaction config, the reader
         * identity, the conversation context held by source and the collected response payloads.
         * It posts the request through the transport carried by source, and a ResponseCallback
         * bound to the same local id and source handles the reply.
         */
        private void sendToBackend(CardReaderInfo info, List<byte[]> commands, PaymentTransaction config, ReaderCommand source) {
            EmvResponseBuilder builder = EmvResponseBuilder.FACTORY.create(appInfo, clock.getDeviceInfo(), appState.getTracker())
                    .setAmount(config.getAmount())
                    .addReferences(config.getReferences())
                    .setCurrency(config.getCurrency())
                    .setReaderIdentifier(info.getModel().packageNameFor(info.getCapabilities()))
                    .setLocalUuid(config.getLocalId())
                    .setConversationContext(source.getTag())
                    .setResponsePayloads(commands)
                    .setDescriptorsResponse(source.getItems())
                    .setProtocolState("RESPONSE_FROM_READER");
            // Installments are added only when present, and gratuity only when the tip is an
            // AmountOutcome; any other outcome adds no gratuity field.
            InstallmentOption installments = config.getInstallmentOption();
            if (installments != null) {
                builder.setInstallmentsAndAccountType(installments.getCount(), installments.getType());
            }
            TransactionOutcome gratuity = config.getTip();
            if (gratuity instanceof TransactionOutcome.AmountOutcome) {
                builder.setGratuityAmount(((TransactionOutcome.AmountOutcome) gratuity).getAmount());
            }
            String url = builder.build();
            logger.debug(new StringBuilder("App -> Backend ").append(url).toString());
            // config.isCancelled() becomes the callback's online flag, which decides whether
            // errors are replaced by CanceledByReader and whether a finished conversation reports
            // CanceledByBackend.
            PaymentService.Callback callback = new ResponseCallback(logger,
                    reader, config.getLocalId(), source,
                    config.isCancelled(),
                    translator,
                    responseParser);
            source.getTransport().post(ReaderSupport.modelToReaderName(source.getParams(),
                    info.getModel()), url, callback);
        }

        /**
         * StatefulReader status is subscribed last, so the connectivity and auth listeners are registered
         * before reader results start reaching the store.
         */
        public final void attach(Scheduler stateScope) {
            connectivity.getState().subscribe(connectivityListener, stateScope);
            authState.subscribe(authListener, stateScope);
            reader.getState().subscribe(readerStateListener, stateScope);
        }

        /**
         * Removes the three listeners registered by attach; onStatus calls this after the session
         * has left the map.
         */
        public final void detach() {
            connectivity.getState().unsubscribe(connectivityListener);
            authState.unsubscribe(authListener);
            reader.getState().unsubscribe(readerStateListener);
        }
    }
}
