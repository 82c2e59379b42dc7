/*
 * Keeps one ReaderSession per reader tag and turns each reader's output into backend calls, with
 * the results dispatched back to the same reader. onCompleted creates and attaches a session, and
 * onStatus removes and detaches it. Each session combines connectivity, the current user config
 * and reader events into one busy/ready state. A transaction start either answers locally or posts
 * a signature request handled by RequestCallback. Reader APDU responses are posted as an EMV
 * payload handled by ResponseCallback. Both callbacks map HTTP results and parsed backend replies
 * onto error or success events for the reader.
 */
package app.payment;

import app.auth.model.UserConfig;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderEvent;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.diagnostics.AppInfo;
import app.diagnostics.AppState;
import app.emv2.CardPaymentId;
import app.emv2.EmvErrorResult;
import app.emv2.EmvProtocolStatus;
import app.emv2.EmvResponseBuilder;
import app.emv2.JsonUtils;
import app.emv2.SignatureRequestBuilder;
import app.network.ApiResponse;
import app.network.ResponseParser;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import platform.ClockFactory;
import logging.Logger;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import net.ixrino.ConnectivityMonitor;
import net.ixrino.PaymentService;
import printer.link.TranslationKeys;
import threads.Scheduler;

public final class ReaderSessionManager implements ReaderCallback {
    private final ConnectivityMonitor connectivity;
    private final Scheduler scheduler;
    private final AppInfo appInfo;
    /**
     * Guarded by this object's lock and kept in insertion order by tag. Sessions are attached and
     * detached only after the lock is released.
     */
    private final Map<String, ReaderSession> readers = new LinkedHashMap();
    /**
     * Shared user-config state that every session subscribes to.
     */
    private final ObservableState<UserConfig> stateFlow;
    private final Translator labels;
    private final ClockFactory clock;
    private final AppState appState;

    /**
     * Bridge for one reader. Its state holds only a busy or ready kind plus the current user. Both
     * event handlers read that state but return it unchanged, so only connectivity and user
     * updates change it.
     */
    public static final class ReaderSession {
        private final Translator labels;
        private final StatefulReader sink;
        private final ResponseParser parser;
        private final Logger logger;
        private final ConnectivityMonitor transactions;
        private final ValueListener<UserConfig> terminalEventObserver;
        private final ValueListener<ReaderState> cardEventObserver;
        private final ValueListener<ConnectivityMonitor.ConnectionState> transactionEventObserver;
        private final AppInfo cardRepository;
        /**
         * Starts as ReadyState with a null user: ready, but with no user. A transaction that
         * arrives before any user config is therefore refused with AuthRequired.
         */
        private final MutableState<TerminalStateWrapper> stateFlow;
        private final ObservableState<UserConfig> sessionStateFlow;
        private final ClockFactory timer;
        private final AppState cardDataStore;

        /**
         * Handles the reply to the signature request from sendBackendRequest. Every outcome is
         * reported to the reader as an event carrying requestId.
         */
        public static final class RequestCallback implements PaymentService.Callback {
            private final PaymentSessionDetails config;
            private final UUID requestId;
            private final Logger logger;
            private final ResponseParser parser;
            private final StatefulReader sink;
            private final Translator labels;

            public RequestCallback(UUID requestId, Logger logger, StatefulReader sink, ResponseParser parser, Translator labels, PaymentSessionDetails config) {
                this.requestId = requestId;
                this.logger = logger;
                this.sink = sink;
                this.parser = parser;
                this.labels = labels;
                this.config = config;
            }

            @Override
            public void onSuccess(PaymentService.Result2 result) {
                try {
                    // HTTP-level failure: the body is not read, and any non-success code becomes a
                    // BackendError without details.
                    if (!result.isSuccessful()) {
                        this.logger.debug(Intrinsics.stringPlus("App <- Backend http code: ", Integer.valueOf(result.getCode())));
                        this.sink.dispatch(new ReaderSessionResult(this.requestId, new PaymentError.BackendError(this.labels, null)));
                        return;
                    }
                    String message = result.getBody();
                    this.logger.debug(Intrinsics.stringPlus("App <- Backend ", message));
                    // A null or empty body skips parsing and falls through to EmptyResponse below.
                    if (message != null && message.length() != 0) {
                        ApiResponse response = this.parser.parse(message);
                        // The parsed reply has its own status code besides the HTTP one. For
                        // example, 503 dispatches BackendError and, because it lies within 500 to
                        // 599, then calls reportServerError. A 404 only dispatches.
                        if (response.getStatusCode() != 200) {
                            this.sink.dispatch(new ReaderSessionResult(this.requestId, new PaymentError.BackendError(this.labels, null)));
                            Object obj = (500 <= response.getStatusCode() && 599 >= response.getStatusCode()) ? 1 : null;
                            if (obj != null) {
                                result.reportServerError();
                            }
                            return;
                        }
                        if (!response.hasPayload()) {
                            this.sink.dispatch(new ReaderSessionResult(this.requestId, new PaymentError.EmptyPayload(this.labels)));
                            return;
                        }
                        // On success the session details are copied with the card payment id from
                        // the reply set as reader identifier. DetailsReceived carries that copy,
                        // not the original config.
                        CardPaymentId cardPaymentId = JsonUtils.fetchCardPaymentId(response);
                        PaymentSessionDetails copyWithReaderIdentifier = JsonUtils.copyWithReaderIdentifier(this.config, cardPaymentId.getValue());
                        this.sink.dispatch(new app.payment.ReaderEvent.DetailsReceived(this.requestId, copyWithReaderIdentifier));
                        return;
                    }
                    this.sink.dispatch(new ReaderSessionResult(this.requestId, new PaymentError.EmptyResponse(this.labels)));
                } catch (IOException e) {
                    this.logger.error("Response processing failed", e);
                    this.sink.dispatch(new ReaderSessionResult(this.requestId, new PaymentError.NetworkError(this.labels)));
                }
            }

            @Override
            public void onError(IOException exception) {
                // Transport failure, meaning no response was received at all.
                this.logger.error("Request failed", exception);
                this.sink.dispatch(new ReaderSessionResult(this.requestId, new PaymentError.NetworkError(this.labels)));
            }
        }

        /**
         * Handles the reply to the EMV response posted by sendBackendResponse. Events are keyed by
         * the transaction's local id rather than a separate request id.
         */
        public static final class ResponseCallback implements PaymentService.Callback {
            private final Logger logger;
            private final Translator labels;
            private final PaymentTransaction request;
            private final StatefulReader sink;
            private final ResponseParser parser;

            public ResponseCallback(Logger logger, StatefulReader sink, PaymentTransaction request, Translator labels, ResponseParser parser) {
                this.logger = logger;
                this.sink = sink;
                this.request = request;
                this.labels = labels;
                this.parser = parser;
            }

            /**
             * Replaces any error with CanceledByReader when the transaction was cancelled, so a
             * cancel wins over network, parsing or empty-reply errors. The COMMUNICATION_FINISHED
             * failure path does not call this and picks CanceledByBackend itself.
             */
            private final PaymentError adjustState(PaymentError state) {
                if (this.request.isCancelled()) {
                    return new PaymentError.CanceledByReader(this.labels);
                }
                return state;
            }

            @Override
            public void onSuccess(PaymentService.Result2 result) {
                try {
                    String message;
                    PaymentError canceledByBackend;
                    if (result.isSuccessful()) {
                        message = result.getBody();
                        this.logger.debug(Intrinsics.stringPlus("App <- Backend ", message));
                        // A null body and an empty body both end as EmptyResponse, passed through
                        // adjustState.
                        if (message != null) {
                            String body = message;
                            if (body.length() == 0) {
                                this.sink.dispatch(new ReaderSessionResult(this.request.getLocalId(), adjustState(new PaymentError.EmptyResponse(this.labels))));
                                return;
                            }
                            Object obj;
                            ApiResponse response = this.parser.parse(body);
                            // Same 500 to 599 rule as RequestCallback. For example, 502 dispatches
                            // the error and then calls reportServerError, while 400 only
                            // dispatches.
                            if (response.getStatusCode() != 200) {
                                this.sink.dispatch(new ReaderSessionResult(this.request.getLocalId(), adjustState(new PaymentError.BackendError(this.labels, null))));
                                obj = (500 <= response.getStatusCode() && 599 >= response.getStatusCode()) ? 1 : null;
                                if (obj != null) {
                                    result.reportServerError();
                                    return;
                                }
                                return;
                            } else if (response.hasPayload()) {
                                // The protocol state in the payload chooses the outcome. Any state
                                // other than the two checked below becomes MalformedPayload.
                                EmvProtocolStatus account = JsonUtils.fetchAccount(response);
                                this.logger.debug(Intrinsics.stringPlus("Processing new protocol state: ", account.getProtocolState()));
                                String protocolState = account.getProtocolState();
                                // An AssertionError is not an IOException, so the catch below does
                                // not turn it into an event, and it propagates out of onSuccess.
                                if (Intrinsics.areEqual(protocolState, "ISSUE_READER_COMMAND")) {
                                    throw new AssertionError("State ISSUE_READER_COMMAND is not supported by this state manager");
                                } else if (Intrinsics.areEqual(protocolState, "COMMUNICATION_FINISHED")) {
                                    // Only TRANSACTION_APPROVED counts as approval. Every other
                                    // conversation result is handled as a failure below.
                                    if (Intrinsics.areEqual(account.getConversationResult(), "TRANSACTION_APPROVED")) {
                                        this.sink.dispatch(new PaymentSessionResult(this.request.getLocalId(), JsonUtils.fetchTransactionStatus(response)));
                                        return;
                                    }
                                    EmvErrorResult error = JsonUtils.fetchSettings(response);
                                    StatefulReader statefulReader2 = this.sink;
                                    // The title and message are translation keys from the reply,
                                    // looked up in the Device scope.
                                    String stringByKey = this.labels.getStringByKey(Translator.TranslationScope.Device, error.getTitleKey());
                                    String stringByKey2 = this.labels.getStringByKey(Translator.TranslationScope.Device, error.getMessageKey());
                                    if (this.request.isCancelled()) {
                                        canceledByBackend = new PaymentError.CanceledByBackend(stringByKey, stringByKey2, account.getConversationResult());
                                    } else {
                                        canceledByBackend = new PaymentError.BackendError(stringByKey, stringByKey2, account.getConversationResult());
                                    }
                                    ReaderEvent event;
                                    // With reason TRANSACTION_TIMEOUT and retry allowed, the
                                    // unchanged transaction goes back with the error. DECLINED_SCA
                                    // or CONTACTLESS_TOO_MANY_CONSECUTIVE_TX send back a copy
                                    // asking for an SCA challenge. Any other reason, or a timeout
                                    // without retry, ends the transaction with the error.
                                    if (Intrinsics.areEqual(error.getReasonCode(), "TRANSACTION_TIMEOUT") && this.request.isRetryAllowed()) {
                                        event = new TransactionAndSession(this.request, canceledByBackend);
                                    } else if (Intrinsics.areEqual(error.getReasonCode(), "DECLINED_SCA") || Intrinsics.areEqual(error.getReasonCode(), "CONTACTLESS_TOO_MANY_CONSECUTIVE_TX")) {
                                        event = new TransactionAndSession(this.request.withPrompt(CardPrompt.ScaChallenge), canceledByBackend);
                                    } else {
                                        event = new ReaderSessionResult(this.request.getLocalId(), canceledByBackend);
                                    }
                                    statefulReader2.dispatch(event);
                                    return;
                                } else {
                                    this.sink.dispatch(new ReaderSessionResult(this.request.getLocalId(), adjustState(new PaymentError.MalformedPayload(this.labels))));
                                    return;
                                }
                            } else {
                                this.sink.dispatch(new ReaderSessionResult(this.request.getLocalId(), adjustState(new PaymentError.EmptyPayload(this.labels))));
                                return;
                            }
                        }
                        this.sink.dispatch(new ReaderSessionResult(this.request.getLocalId(), adjustState(new PaymentError.EmptyResponse(this.labels))));
                        return;
                    }
                    // Non-success HTTP code: the body is ignored and the error passes through
                    // adjustState.
                    this.logger.debug(Intrinsics.stringPlus("App <- Backend http code: ", Integer.valueOf(result.getCode())));
                    StatefulReader statefulReader3 = this.sink;
                    ReaderSessionResult readerSessionResult = new ReaderSessionResult(this.request.getLocalId(), adjustState(new PaymentError.BackendError(this.labels, null)));
                    statefulReader3.dispatch(readerSessionResult);
                } catch (IOException exception) {
                    this.logger.error("Response processing failed", exception);
                    this.sink.dispatch(new ReaderSessionResult(this.request.getLocalId(), adjustState(new PaymentError.NetworkError(this.labels))));
                }
            }

            @Override
            public void onError(IOException exception) {
                this.logger.error("Request failed", exception);
                this.sink.dispatch(new ReaderSessionResult(this.request.getLocalId(), adjustState(new PaymentError.NetworkError(this.labels))));
            }
        }

        /**
         * Session state. BusyState is used while connectivity is initial or disconnected, and
         * ReadyState once connected. Both carry the current user config, which may be null.
         */
        public abstract static class TerminalStateWrapper {
            private final UserConfig terminal;

            private TerminalStateWrapper(UserConfig terminal) {
                this.terminal = terminal;
            }

            public TerminalStateWrapper(UserConfig config, DefaultConstructorMarker $constructor_marker) {
                this(config);
            }

            public final UserConfig getTerminal() {
                return this.terminal;
            }

            public static final class BusyState extends TerminalStateWrapper {
                public BusyState(UserConfig config) {
                    super(config, null);
                }
            }

            public static final class ReadyState extends TerminalStateWrapper {
                public ReadyState(UserConfig config) {
                    super(config, null);
                }
            }
        }

        /**
         * Handles the reader's APDU responses. An event whose reader is disconnected is dropped.
         * When busy, the transaction fails with NetworkError; with no user, it fails with
         * AuthRequired. In both cases the error becomes CanceledByReader if the transaction was
         * cancelled. Otherwise the responses are posted to the backend. The accumulator is
         * returned unchanged.
         */
        private final TerminalStateWrapper handleCardEvent(TerminalStateWrapper accumulator, ReaderResponseEvent t) {
            if (!t.isReaderDisconnected()) {
                PaymentError stringByKey;
                if (accumulator instanceof TerminalStateWrapper.BusyState) {
                    if (t.getTransaction().isCancelled()) {
                        stringByKey = new PaymentError.CanceledByReader(this.labels);
                    } else {
                        stringByKey = new PaymentError.NetworkError(this.labels);
                    }
                    this.sink.dispatch(new ReaderSessionResult(t.getTransaction().getLocalId(), stringByKey));
                } else if (accumulator.getTerminal() == null) {
                    if (t.getTransaction().isCancelled()) {
                        stringByKey = new PaymentError.CanceledByReader(this.labels);
                    } else {
                        stringByKey = new PaymentError.AuthRequired(this.labels);
                    }
                    this.sink.dispatch(new ReaderSessionResult(t.getTransaction().getLocalId(), stringByKey));
                } else {
                    sendBackendResponse(t.getReaderInfo(), t.getApduResponses(), t.getTransaction(), t.getCommand());
                }
            }
            return accumulator;
        }

        /**
         * Subscribes the three observers on the given scheduler. detach removes the same listener
         * fields, so the two methods stay paired.
         */
        public final void attach(Scheduler logSink) {
            this.transactions.getState().subscribe(this.transactionEventObserver, logSink);
            this.sessionStateFlow.subscribe(this.terminalEventObserver, logSink);
            this.sink.getState().subscribe(this.cardEventObserver, logSink);
        }

        public final void detach() {
            this.transactions.getState().removeObserver(this.transactionEventObserver);
            this.sessionStateFlow.removeObserver(this.terminalEventObserver);
            this.sink.getState().removeObserver(this.cardEventObserver);
        }

        /**
         * Posts a signature request that marks the protocol as ready to issue commands, with the
         * signature skipped and the reader identified by its model's package name for its
         * capabilities. The target path depends only on the reader model. RequestCallback receives
         * the session details so it can copy them on success.
         */
        private final void sendBackendRequest(CardReaderInfo reader, PaymentTransaction t, ReaderCommand command, PaymentSessionDetails terminal) {
            String signaturePath = SignatureRequestBuilder.FACTORY.create(this.cardRepository, this.timer.getDeviceInfo(), this.cardDataStore.getTracker()).addReferences(t.getReferences()).withLocalUuid(t.getLocalId()).withSignatureSkipped().withReaderIdentifier(reader.getModel().packageNameFor(reader.getCapabilities())).withEmvProtocolState("READY_TO_ISSUE_COMMAND").build();
            this.logger.debug(Intrinsics.stringPlus("App -> Backend ", signaturePath));
            PaymentService transport = command.getTransport();
            String signaturePath2 = SignatureCollectors.signaturePathForModel(reader.getModel());
            transport.post(signaturePath2, signaturePath, new RequestCallback(t.getLocalId(), this.logger, this.sink, this.parser, this.labels, terminal));
        }

        /**
         * Posts the reader's APDU responses together with amount, currency, references and local
         * id. The command's tag goes in as conversation context and its items as descriptors.
         * Installments are added only when the transaction has an option. A gratuity is added only
         * when the tip is an AmountOutcome; any other tip kind sends none. The URL comes from the
         * command's params and the reader model.
         */
        private final void sendBackendResponse(CardReaderInfo reader, List<byte[]> apduResponses, PaymentTransaction t, ReaderCommand command) {
            EmvResponseBuilder payload = EmvResponseBuilder.FACTORY.create(this.cardRepository, this.timer.getDeviceInfo(), this.cardDataStore.getTracker()).setAmount(t.getAmount()).addReferences(t.getReferences()).setLocalUuid(t.getLocalId()).setCurrency(t.getCurrency()).setConversationContext(command.getTag()).setResponsePayloads(apduResponses).setReaderIdentifier(reader.getModel().packageNameFor(reader.getCapabilities())).setDescriptorsResponse(command.getItems()).setProtocolState("RESPONSE_FROM_READER");
            InstallmentOption options = t.getInstallmentOption();
            if (options != null) {
                payload.setInstallmentsAndAccountType(options.getCount(), options.getType());
            }
            TransactionOutcome cardTypes = t.getTip();
            TransactionOutcome.AmountOutcome fixedTipValue = cardTypes instanceof TransactionOutcome.AmountOutcome ? (TransactionOutcome.AmountOutcome) cardTypes : null;
            if (fixedTipValue != null) {
                payload.setGratuityAmount(fixedTipValue.getAmount());
            }
            String paymentPayload = payload.build();
            this.logger.debug(Intrinsics.stringPlus("App -> Backend ", paymentPayload));
            PaymentService transport = command.getTransport();
            String serviceUrl = ReaderSupport.modelToReaderName(command.getParams(), reader.getModel());
            transport.post(serviceUrl, paymentPayload, new ResponseCallback(this.logger, this.sink, t, this.labels, this.parser));
        }

        public ReaderSession(String tag, StatefulReader sink, ConnectivityMonitor transactions, AppInfo cardRepository, ClockFactory timer, AppState cardDataStore, ObservableState<UserConfig> sessionStateFlow, Translator labels, ResponseParser parser) {
            this.sink = sink;
            this.transactions = transactions;
            this.cardRepository = cardRepository;
            this.timer = timer;
            this.cardDataStore = cardDataStore;
            this.sessionStateFlow = sessionStateFlow;
            this.labels = labels;
            this.parser = parser;
            // Each session logs through the shared validation logger under its own reader tag.
            this.logger = ReaderLoggers.getLogger(Logger.Companion).withTag(tag);
            // Reader output is folded into the session state.
            this.cardEventObserver = new ValueListener<ReaderState>() {
                @Override
                public void onChanged(ReaderState update) {
                    // ReaderState here is the imported reader-side type, not the payment package's
                    // class of the same name. Both handlers only dispatch events and return the
                    // state they were given.
                    ReaderSession.stateFlowOf(ReaderSession.this).update(state -> {
                        if (update instanceof ReaderResponseEvent) {
                            return ReaderSession.applyCardEvent(ReaderSession.this, state, (ReaderResponseEvent) update);
                        } else if (update instanceof ReaderConfigProvider) {
                            return ReaderSession.applyTransactionEvent(ReaderSession.this, state, (ReaderConfigProvider) update);
                        }
                        return state;
                    });
                }
            };
            // Connectivity switches the session between busy and ready, keeping the current user.
            this.transactionEventObserver = new ValueListener<ConnectivityMonitor.ConnectionState>() {
                @Override
                public void onChanged(ConnectivityMonitor.ConnectionState connectionState) {
                    ReaderSession.stateFlowOf(ReaderSession.this).update(state -> {
                        // Disconnected and Initial both count as offline. Any ConnectionState
                        // other than these and ConnectedState throws.
                        if (connectionState instanceof ConnectivityMonitor.ConnectionState.Disconnected ? true : connectionState instanceof ConnectivityMonitor.ConnectionState.Initial) {
                            return new TerminalStateWrapper.BusyState(state.getTerminal());
                        }
                        if (!(connectionState instanceof ConnectivityMonitor.ConnectionState.ConnectedState)) {
                            throw new NoWhenBranchMatchedException();
                        }
                        return new TerminalStateWrapper.ReadyState(state.getTerminal());
                    });
                }
            };
            // A new user replaces the one held by the current state.
            this.terminalEventObserver = new ValueListener<UserConfig>() {
                @Override
                public void onChanged(UserConfig config) {
                    ReaderSession.stateFlowOf(ReaderSession.this).update(state -> {
                        // The busy or ready kind is kept and only the user changes, so a user
                        // update never brings a busy session back online.
                        if (state instanceof TerminalStateWrapper.ReadyState) {
                            return new TerminalStateWrapper.ReadyState(config);
                        }
                        if (!(state instanceof TerminalStateWrapper.BusyState)) {
                            throw new NoWhenBranchMatchedException();
                        }
                        return new TerminalStateWrapper.BusyState(config);
                    });
                }
            };
            this.stateFlow = MutableState.Companion.create$default(MutableState.Companion, new TerminalStateWrapper.ReadyState(null), null, 2, null);
        }

        public ReaderSession(String str, StatefulReader statefulReader, ConnectivityMonitor connectionMonitor, AppInfo appInfo, ClockFactory clockFactory, AppState appState, ObservableState observableState, Translator translator, ResponseParser responseParser, int i, DefaultConstructorMarker defaultConstructorMarker) {
            // Mask bit 256 stands for the ninth parameter, the parser, and means a default parser
            // is taken from ResponseParser.FACTORY. onCompleted passes 256 with a null parser, so
            // every session gets a default one.
            this(str, statefulReader, connectionMonitor, appInfo, clockFactory, appState, observableState, translator, (i & 256) != 0 ? ResponseParser.FACTORY.create() : responseParser);
        }

        /**
         * These static helpers let the anonymous listeners reach the private state and handlers.
         */
        public static final MutableState<TerminalStateWrapper> stateFlowOf(ReaderSession session) {
            return session.stateFlow;
        }

        public static final TerminalStateWrapper applyTransactionEvent(ReaderSession session, TerminalStateWrapper accumulator, ReaderConfigProvider t) {
            return session.handleTransactionStart(accumulator, t);
        }

        public static final TerminalStateWrapper applyCardEvent(ReaderSession session, TerminalStateWrapper accumulator, ReaderResponseEvent t) {
            return session.handleCardEvent(accumulator, t);
        }

        /**
         * Handles a transaction start. When the details are not sandbox, DetailsReceived is
         * dispatched at once with those details and no backend call. Otherwise the checks run in
         * order: no user gives AuthRequired, a disconnected reader gives ReaderDisconnected, and
         * refundable details send a signature request. Anything else gets a Body asking for
         * account action. Unlike handleCardEvent, busy and ready are treated alike here.
         */
        private final TerminalStateWrapper handleTransactionStart(TerminalStateWrapper accumulator, ReaderConfigProvider t) {
            ReaderSessionResult lVar;
            if (t.getSessionDetails().isSandbox()) {
                String attentionMessage;
                PaymentError authRequired;
                if (accumulator.getTerminal() == null) {
                    authRequired = new PaymentError.AuthRequired(this.labels);
                    lVar = new ReaderSessionResult(t.getTransaction().getLocalId(), authRequired);
                    this.sink.dispatch(lVar);
                } else if (t.isReaderDisconnected()) {
                    authRequired = new PaymentError.ReaderDisconnected(this.labels);
                    lVar = new ReaderSessionResult(t.getTransaction().getLocalId(), authRequired);
                    this.sink.dispatch(lVar);
                } else if (t.getSessionDetails().isRefundable()) {
                    sendBackendRequest(t.getReaderInfo(), t.getTransaction(), t.getCommand(), t.getSessionDetails());
                } else {
                    attentionMessage = this.labels.getString(Translator.TranslationScope.Account, TranslationKeys.ACCOUNT_ACTION_REQUIRED);
                    StatefulReader statefulReader2 = this.sink;
                    // The first branch guarantees a user here. The reference is the merchant's name, which the
                    // signature screen shows; a null name is sent as an empty reference.
                    String merchantName = accumulator.getTerminal().getUserInfo().getName();
                    app.payment.ReaderEvent.Body body = new app.payment.ReaderEvent.Body(t.getTransaction().getLocalId(), attentionMessage, new PaymentReference(merchantName == null ? "" : merchantName), t.getSessionDetails());
                    statefulReader2.dispatch(body);
                }
            } else {
                this.sink.dispatch(new app.payment.ReaderEvent.DetailsReceived(t.getTransaction().getLocalId(), t.getSessionDetails()));
            }
            return accumulator;
        }
    }

    public ReaderSessionManager(ConnectivityMonitor connectivity, AppInfo appInfo, ClockFactory clock, AppState appState, ObservableState<UserConfig> stateFlow, Translator labels, Scheduler scheduler) {
        this.connectivity = connectivity;
        this.appInfo = appInfo;
        this.clock = clock;
        this.appState = appState;
        this.stateFlow = stateFlow;
        this.labels = labels;
        this.scheduler = scheduler;
    }

    @Override
    public void onCompleted(String tag, MirivoModel mirivoModel, StatefulReader statefulReader) {
        ReaderSession reader;
        synchronized (this) {
            // A duplicate tag aborts with AssertionError before any session is created, and the
            // registered session stays in place.
            if (this.readers.containsKey(tag)) {
                throw new AssertionError("Reader with tag '" + tag + "' already registered");
            }
            reader = new ReaderSession(tag, statefulReader, this.connectivity, this.appInfo, this.clock, this.appState, this.stateFlow, this.labels, null, 256, null);
            this.readers.put(tag, reader);
        }
        // Subscription happens after the lock is released. The session is already in the map by
        // then, so a later onStatus can find and detach it.
        reader.attach(this.scheduler);
    }

    @Override
    public void onStatus(String tag) {
        ReaderSession removed;
        synchronized (this) {
            // Removal happens under the lock, and an unknown tag is ignored. Listener removal runs
            // after the lock is released.
            removed = this.readers.remove(tag);
        }
        if (removed != null) {
            removed.detach();
        }
    }
}
