/*
 * Sends a card reader's captured signature to the backend, with one SignatureManager per reader
 * tag created by onCompleted and removed by onStatus. Each manager folds three inputs into one
 * SignatureState through its MutableState: connectivity changes via ConnectionUpdate, login
 * changes via LoggedInUpdate, and reader states via SignatureEventUpdate. Only the first two
 * change the state. Reader events read it to decide whether to upload, report an error or arm a
 * timeout, and every outcome returns to the reader store as a dispatched event.
 */
package app.payment;

import app.diagnostics.AppInfo;
import app.diagnostics.AppState;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.core.AuthEvent;
import app.emv2.CardPaymentId;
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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import net.ixrino.ConnectivityMonitor;
import net.ixrino.PaymentService;
import threads.Scheduler;

public final class SignatureReaderRegistry implements ReaderCallback {
    private final ConnectivityMonitor sessionStore;
    private final AppInfo backendConfig;
    private final ClockFactory clientProvider;
    private final AppState appInfoProvider;
    private final ObservableState<AuthEvent> loginState;
    private final Translator resources;
    private final Scheduler timer;
    /**
     * Managers keyed by reader tag, guarded by synchronized(this).
     */
    private final Map<String, SignatureManager> managers;

    public SignatureReaderRegistry(ConnectivityMonitor sessionStore, AppInfo backendConfig, ClockFactory clientProvider, AppState appInfoProvider, ObservableState<AuthEvent> loginState, Translator resources, Scheduler timer) {
        this.sessionStore = sessionStore;
        this.backendConfig = backendConfig;
        this.clientProvider = clientProvider;
        this.appInfoProvider = appInfoProvider;
        this.loginState = loginState;
        this.resources = resources;
        this.timer = timer;
        this.managers = new LinkedHashMap();
    }

    @Override
    public void onStatus(String tag) {
        SignatureManager toUnsubscribe;
        // Only the map removal is locked; unsubscribe runs after release, and an unknown tag is
        // ignored.
        synchronized (this) {
            toUnsubscribe = this.managers.remove(tag);
        }
        if (toUnsubscribe != null) {
            toUnsubscribe.unsubscribe();
        }
    }

    @Override
    public void onCompleted(String tag, MirivoModel model, StatefulReader store) {
        SignatureManager manager;
        synchronized (this) {
            // A duplicate tag throws AssertionError before any manager is built. Below, mask 512
            // (bit 0x200) with a null parser makes the manager take its parser from
            // ResponseParser.FACTORY.
            if (this.managers.containsKey(tag)) {
                throw new AssertionError("Reader with tag '" + tag + "' already registered");
            }
            manager = new SignatureManager(tag, store, this.sessionStore, this.backendConfig, this.clientProvider, this.appInfoProvider, this.loginState, this.resources, this.timer, (ResponseParser) null, 512, (DefaultConstructorMarker) null);
            this.managers.put(tag, manager);
        }
        // Subscribing after the lock is released keeps listener setup out of the synchronized
        // block.
        manager.subscribe();
    }

    public static final class SignatureManager {
        private final String tag;
        private final StatefulReader store;
        private final ConnectivityMonitor sessionStore;
        private final AppInfo backendConfig;
        private final ClockFactory clientProvider;
        private final AppState appInfoProvider;
        private final ObservableState<AuthEvent> loginState;
        private final Translator resources;
        private final Scheduler timer;
        private final ResponseParser responseParser;
        private final Logger logger;
        private final ValueListener<ReaderState> commandListener;
        private final ValueListener<ConnectivityMonitor.ConnectionState> sessionListener;
        private final ValueListener<AuthEvent> loginListener;
        /**
         * Applies each update function to the current SignatureState.
         */
        private final MutableState<SignatureState> stateMachine;

        /**
         * Each kind carries the signed flag. ActiveState stops any upload with NetworkError. In
         * InactiveState the flag decides between uploading and SignatureCanceled.
         */
        public abstract static class SignatureState {
            private final boolean signed;

            private SignatureState(boolean signed) {
                this.signed = signed;
            }

            public SignatureState(boolean signed, DefaultConstructorMarker marker) {
                this(signed);
            }

            public final boolean isSigned() {
                return this.signed;
            }

            public static final class InactiveState extends SignatureState {
                public InactiveState(boolean signed) {
                    super(signed, null);
                }
            }

            public static final class ActiveState extends SignatureState {
                public ActiveState(boolean signed) {
                    super(signed, null);
                }
            }
        }

        public SignatureManager(String tag, StatefulReader store, ConnectivityMonitor sessionStore, AppInfo backendConfig, ClockFactory clientProvider, AppState appInfoProvider, ObservableState<AuthEvent> loginState, Translator resources, Scheduler timer, ResponseParser responseParser) {
            this.tag = tag;
            this.store = store;
            this.sessionStore = sessionStore;
            this.backendConfig = backendConfig;
            this.clientProvider = clientProvider;
            this.appInfoProvider = appInfoProvider;
            this.loginState = loginState;
            this.resources = resources;
            this.timer = timer;
            this.responseParser = responseParser;
            Logger collector = SignatureCollectors.getCollector(Logger.Companion);
            // The shared logger is tagged with this reader's tag, so each manager's log lines can
            // be told apart.
            this.logger = collector.withTag(tag);
            // Each listener only wraps its value in an update function; the decisions live in
            // those functions and in the reduce methods they call.
            this.commandListener = new ValueListener() {
                @Override
                public void onChanged(Object value) {
                    SignatureManager.this.stateMachine.update(new SignatureEventUpdate((ReaderState) value, SignatureManager.this));
                }
            };
            this.sessionListener = new ValueListener() {
                @Override
                public void onChanged(Object value) {
                    SignatureManager.this.stateMachine.update(new ConnectionUpdate((ConnectivityMonitor.ConnectionState) value));
                }
            };
            this.loginListener = new ValueListener() {
                @Override
                public void onChanged(Object value) {
                    // Any AuthEvent other than LOGGED_IN counts as not signed.
                    SignatureManager.this.stateMachine.update(new LoggedInUpdate(((AuthEvent) value) == AuthEvent.LOGGED_IN));
                }
            };
            // Until connection and login values arrive, the state is Inactive and unsigned, so a
            // signature event at that point ends in SignatureCanceled.
            this.stateMachine = MutableState.Companion.create$default(MutableState.Companion, new SignatureState.InactiveState(false), null, 2, null);
        }

        public SignatureManager(String tag, StatefulReader store, ConnectivityMonitor sessionStore, AppInfo backendConfig, ClockFactory clientProvider, AppState appInfoProvider, ObservableState loginState, Translator resources, Scheduler timer, ResponseParser responseParser, int mask, DefaultConstructorMarker marker) {
            // Bit 0x200 of mask selects a parser from ResponseParser.FACTORY in place of the
            // responseParser argument.
            this(tag, store, sessionStore, backendConfig, clientProvider, appInfoProvider, loginState, resources, timer, (mask & 0x200) != 0 ? ResponseParser.FACTORY.create() : responseParser);
        }

        /**
         * An acknowledgement event dispatches SignatureCanceledByReader for its request and leaves
         * the state as it is.
         */
        private final SignatureState handleSessionStart(SignatureState state, ReaderEvents.ReaderEventAck readerEvent) {
            this.store.dispatch(new GratuityResult(readerEvent.getTransaction().getRequestId(), new PaymentError.SignatureCanceledByReader(this.resources)));
            return state;
        }

        /**
         * Cancelled signature events are ignored. Otherwise Active reports NetworkError, Inactive
         * and signed uploads the signature, and Inactive and unsigned reports SignatureCanceled;
         * the state is returned unchanged in every case.
         */
        private final SignatureState handleStatusEvent(SignatureState state, ReaderEvents.ReaderEventSigned readerEvent) {
            if (readerEvent.isCancelled()) {
                return state;
            }
            if (state instanceof SignatureState.ActiveState) {
                this.store.dispatch(new GratuityResult(readerEvent.getTransaction().getRequestId(), new PaymentError.NetworkError(this.resources)));
                return state;
            } else if (state.isSigned()) {
                sendSignature(readerEvent.getReader(), readerEvent.getSignature(), readerEvent.getTransaction(), readerEvent.getCommand(), readerEvent.getSession());
                return state;
            } else {
                this.store.dispatch(new GratuityResult(readerEvent.getTransaction().getRequestId(), new PaymentError.SignatureCanceled(this.resources)));
                return state;
            }
        }

        private final SignatureState scheduleTimeout(SignatureState state, final ReaderEvents.ReaderEventDone readerEvent) {
            // The id joins the reader tag and the request id, so each request of each reader gets
            // its own three-minute timer, which dispatches SignatureTimeout when it fires.
            String timoutId = "signature_timeout_" + this.tag + readerEvent.getTransaction().getRequestId();
            this.timer.postDelayed(timoutId, 3L, TimeUnit.MINUTES, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    run();
                    return Unit.INSTANCE;
                }

                public void run() {
                    store.dispatch(new GratuityResult(readerEvent.getTransaction().getRequestId(), new PaymentError.SignatureTimeout(resources)));
                }
            });
            return state;
        }

        private final void sendSignature(CardReaderInfo reader, ProcessingTable signature, PaymentTransaction transaction, ReaderCommand command, PaymentSessionDetails session) {
            // The body combines backend config, device info, tracker, the transaction's references
            // and request id, the signature points and a reader identifier from model and
            // capabilities, with protocol state fixed to READY_TO_ISSUE_COMMAND.
            String body = SignatureRequestBuilder.FACTORY.create(this.backendConfig, this.clientProvider.getDeviceInfo(), this.appInfoProvider.getTracker()).addReferences(transaction.getReferences()).withLocalUuid(transaction.getRequestId()).withSignaturePoints(signature).withReaderIdentifier(reader.getModel().packageNameFor(reader.getCapabilities())).withEmvProtocolState("READY_TO_ISSUE_COMMAND").build();
            this.logger.debug(Intrinsics.stringPlus("App -> Backend ", body));
            // The upload goes over the reader command's own transport to the model's signature
            // path; an unsupported model throws AssertionError in signaturePathForModel before any
            // connection is made.
            command.getTransport().connect(SignatureCollectors.signaturePathForModel(reader.getModel()), body, new SignatureResponseCallback(transaction.getRequestId(), this.logger, this.store, this.responseParser, this.resources, session));
        }

        /**
         * Turns the backend answer for one request into a single dispatched event: DetailsReceived
         * on success, a GratuityResult error otherwise.
         */
        public static final class SignatureResponseCallback implements PaymentService.Callback {
            private final UUID requestId;
            private final Logger logger;
            private final StatefulReader store;
            private final ResponseParser responseParser;
            private final Translator resources;
            private final PaymentSessionDetails session;

            public SignatureResponseCallback(UUID requestId, Logger logger, StatefulReader store, ResponseParser responseParser, Translator resources, PaymentSessionDetails session) {
                this.requestId = requestId;
                this.logger = logger;
                this.store = store;
                this.responseParser = responseParser;
                this.resources = resources;
                this.session = session;
            }

            @Override
            public void onSuccess(PaymentService.Result2 response) {
                try {
                    // An unsuccessful HTTP response is logged with its code and dispatched as
                    // BackendError without reading the body.
                    if (!response.isSuccessful()) {
                        this.logger.debug(Intrinsics.stringPlus("App <- Backend http code: ", Integer.valueOf(response.getCode())));
                        this.store.dispatch(new GratuityResult(this.requestId, new PaymentError.BackendError(this.resources, null)));
                    } else {
                        String payload = response.getReceipt();
                        this.logger.debug(Intrinsics.stringPlus("App <- Backend ", payload));
                        // A null or empty body dispatches EmptyResponse before the parser is
                        // called.
                        if (payload == null || payload.length() == 0) {
                            this.store.dispatch(new GratuityResult(this.requestId, new PaymentError.EmptyResponse(this.resources)));
                        } else {
                            ApiResponse parsed = this.responseParser.parse(payload);
                            // A parsed status other than 200 gives BackendError. Only statuses 500
                            // to 599 also call complete on the response, so 503 does and 404 does
                            // not.
                            if (parsed.getStatusCode() != 200) {
                                this.store.dispatch(new GratuityResult(this.requestId, new PaymentError.BackendError(this.resources, null)));
                                int statusCode = parsed.getStatusCode();
                                if (500 <= statusCode && statusCode <= 599) {
                                    response.complete();
                                }
                            } else if (!parsed.hasPayload()) {
                                this.store.dispatch(new GratuityResult(this.requestId, new PaymentError.EmptyPayload(this.resources)));
                            } else {
                                // The card payment id from the parsed response becomes the reader
                                // identifier on a copy of the session, which is dispatched with
                                // the request id.
                                CardPaymentId paymentId = JsonUtils.fetchCardPaymentId(parsed);
                                PaymentSessionDetails copy = JsonUtils.copyWithReaderIdentifier(this.session, paymentId.getValue());
                                this.store.dispatch(new ReaderEvent.DetailsReceived(this.requestId, copy));
                            }
                        }
                    }
                } catch (IOException e) {
                    // An IOException while handling the response is reported as a failed request
                    // would be, as NetworkError.
                    this.logger.error("Response processing failed", e);
                    this.store.dispatch(new GratuityResult(this.requestId, new PaymentError.NetworkError(this.resources)));
                }
            }

            @Override
            public void onError(IOException ex) {
                // A transport failure is logged and dispatched as NetworkError for the request.
                this.logger.error("Request failed", ex);
                this.store.dispatch(new GratuityResult(this.requestId, new PaymentError.NetworkError(this.resources)));
            }
        }

        /**
         * These static entry points let SignatureEventUpdate reach the private handlers; each
         * returns the state it was given.
         */
        public static final SignatureState reduceTimeoutEvent(SignatureManager manager, SignatureState state, ReaderEvents.ReaderEventDone readerEvent) {
            return manager.scheduleTimeout(state, readerEvent);
        }

        public static final SignatureState reduceSessionStart(SignatureManager manager, SignatureState state, ReaderEvents.ReaderEventAck readerEvent) {
            return manager.handleSessionStart(state, readerEvent);
        }

        public static final SignatureState reduceStatusEvent(SignatureManager manager, SignatureState state, ReaderEvents.ReaderEventSigned readerEvent) {
            return manager.handleStatusEvent(state, readerEvent);
        }

        public final void subscribe() {
            // All three listeners are delivered through the Scheduler; connectivity and login are
            // subscribed before reader states.
            this.sessionStore.getState().subscribe(this.sessionListener, this.timer);
            this.loginState.subscribe(this.loginListener, this.timer);
            this.store.getState().subscribe(this.commandListener, this.timer);
        }

        public final void unsubscribe() {
            this.sessionStore.getState().unsubscribe(this.sessionListener);
            this.loginState.unsubscribe(this.loginListener);
            this.store.getState().unsubscribe(this.commandListener);
        }
    }
}
