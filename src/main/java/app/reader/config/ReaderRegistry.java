/*
 * Keeps one configuration session per reader tag and runs each reader through a configuration
 * conversation with a backend. ReaderRegistry creates and attaches a ReaderSession when a tag
 * completes, and removes and detaches it on status. Each session subscribes to connectivity,
 * user-config and reader-state observables and folds their events into one SessionState held in a
 * MutableState. Reader-state events either answer from the configuration cache or send a request
 * whose reply returns through SessionCallback. The reply is acted on only while its timestamp
 * still matches the session's, and processResponse turns it into ConfigurationState events on the
 * reader's event sink.
 */
package app.reader.config;

import app.auth.model.Currency2;
import app.auth.model.SessionInfo;
import app.auth.model.UserConfig;
import app.cardreader.CardReaderInfo;
import app.cardreader.Command;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.SerializableRecord;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.diagnostics.AppInfo;
import app.diagnostics.AppState;
import app.network.ApiResponse;
import app.network.ResponseParser;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import platform.ClockFactory;
import logging.Logger;
import keystore.ConfigurationDao;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import net.ixrino.ConnectivityMonitor;
import net.ixrino.PaymentService;
import printer.link.TranslationKeys;
import reader.config.ReaderConfig;
import threads.Scheduler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of live sessions, keyed by tag. The same shared dependencies go to every session it
 * creates. The sessions map is only read or written inside synchronized (this), while attach and
 * detach run after the lock is released.
 */
public final class ReaderRegistry implements ReaderCallback {

    private final ConfigurationDao configCache;
    private final ConnectivityMonitor stateHolder;
    private final AppInfo builderFactory;
    private final ClockFactory deviceInfo;
    private final AppState sessionFactory;
    private final ObservableState<UserConfig> observable;
    private final Translator stringResolver;
    private final Scheduler lifecycle;
    /**
     * Insertion-ordered map from tag to session, guarded by the registry's monitor; a tag is
     * present only between onCompleted and onStatus.
     */
    private final Map<String, ReaderSession> sessions;

    public ReaderRegistry(
            ConfigurationDao configCache,
            ConnectivityMonitor stateHolder,
            AppInfo builderFactory,
            ClockFactory deviceInfo,
            AppState sessionFactory,
            ObservableState<UserConfig> observable,
            Translator stringResolver,
            Scheduler lifecycle
    ) {
        this.configCache = configCache;
        this.stateHolder = stateHolder;
        this.builderFactory = builderFactory;
        this.deviceInfo = deviceInfo;
        this.sessionFactory = sessionFactory;
        this.observable = observable;
        this.stringResolver = stringResolver;
        this.lifecycle = lifecycle;
        this.sessions = new LinkedHashMap<String, ReaderSession>();
    }

    /**
     * A duplicate tag throws AssertionError before anything is built, so the session already
     * registered for that tag stays untouched. The check, the construction and the put share one
     * lock, so two concurrent calls with the same tag cannot both register.
     */
    @Override
    public void onCompleted(String tag, MirivoModel model, StatefulReader eventSink) {
        ReaderSession session;
        synchronized (this) {
            if (sessions.containsKey(tag)) {
                throw new AssertionError("Reader with tag '" + tag + "' already registered");
            }
        // The parser argument is null but the mask has bit 1024 set, so the delegating constructor
        // replaces it with a freshly created default parser.
        session = new ReaderSession(
        tag,
        eventSink,
        configCache,
        stateHolder,
        builderFactory,
        deviceInfo,
        sessionFactory,
        observable,
        stringResolver,
        (Function1<CardReaderInfo, CommandPolicy>) CommandPolicy.FACTORY::create,
        null,
        1024,
        null
        );
            sessions.put(tag, session);
        }
        // Attaching outside the lock keeps the subscriptions, and whatever they set off, from
        // running while the registry monitor is held.
        session.attach(lifecycle);
    }

    /**
     * Removal happens under the lock and detaching after it. An unknown or already removed tag
     * yields null, so repeated calls do nothing.
     */
    @Override
    public void onStatus(String tag) {
        ReaderSession session;
        synchronized (this) {
            session = sessions.remove(tag);
        }
        if (session != null) {
            session.detach();
        }
    }

    /**
     * One reader's configuration conversation. Listener callbacks and backend callbacks all go
     * through sessionState.update, and every handler returns the state it must keep. Only
     * heartbeats, timestamp resets and connection or config changes produce a new state.
     */
    public static final class ReaderSession {
        private final String tag;
        private final StatefulReader eventSink;
        private final ConfigurationDao configCache;
        private final ConnectivityMonitor stateHolder;
        private final AppInfo builderFactory;
        private final ClockFactory deviceInfo;
        private final AppState sessionFactory;
        private final ObservableState<UserConfig> observable;
        private final Translator stringResolver;
        /**
         * Builds, for a given reader, the policy that must accept a COMMUNICATION_FINISHED payload
         * before the configuration is reported as finished.
         */
        private final Function1<CardReaderInfo, CommandPolicy> configValidatorFactory;
        /**
         * The three listeners are kept in fields so that detach can remove the exact instances
         * that attach subscribed.
         */
        private final ValueListener<ReaderState> eventListener;
        private final ValueListener<ConnectivityMonitor.ConnectionState> connectionListener;
        private final ValueListener<UserConfig> configListener;
        /**
         * Starts as ActiveState with no reader info and timestamp 0, so every request fails with
         * AuthRequired until the config listener supplies user info.
         */
        private final MutableState<SessionState> sessionState;
        private final ResponseParser parser;

        public ReaderSession(
                String tag,
                StatefulReader eventSink,
                ConfigurationDao configCache,
                ConnectivityMonitor stateHolder,
                AppInfo builderFactory,
                ClockFactory deviceInfo,
                AppState sessionFactory,
                ObservableState<UserConfig> observable,
                Translator stringResolver,
                Function1<? super CardReaderInfo, ? extends CommandPolicy> configValidatorFactory,
                ResponseParser parser
        ) {
            this.tag = tag;
            this.eventSink = eventSink;
            this.configCache = configCache;
            this.stateHolder = stateHolder;
            this.builderFactory = builderFactory;
            this.deviceInfo = deviceInfo;
            this.sessionFactory = sessionFactory;
            this.observable = observable;
            this.stringResolver = stringResolver;
            this.configValidatorFactory = (Function1<CardReaderInfo, CommandPolicy>) configValidatorFactory;
            this.parser = parser;

            // Picks a handler by reader-state type. Ready or Unconfigured starts a new round with
            // a fresh timestamp, and the four configuration events go to their handlers, which
            // return the state unchanged. Any other state resets the timestamp to 0, so callbacks
            // from earlier requests stop matching.
            this.eventListener = new ValueListener() {
                @Override
                public void onChanged(Object value) {
                    ReaderState readerState = (ReaderState) value;
                    getStateStore(ReaderSession.this).update(state -> {
                        return readerState instanceof ReaderState.Ready || readerState instanceof ReaderState.Unconfigured ? dispatchHeartbeat(ReaderSession.this, state, readerState) : (readerState instanceof ConfigurationStartEvent ? dispatchConfigurationRequest(ReaderSession.this, state, (ConfigurationStartEvent) readerState) : (readerState instanceof ConfigurationResultEvent ? dispatchAuthorizedRequest(ReaderSession.this, state, (ConfigurationResultEvent) readerState) : (readerState instanceof BatchedConfigurationEvent ? dispatchCommandBatch(ReaderSession.this, state, (BatchedConfigurationEvent) readerState) : (readerState instanceof ConfigurationFinishEvent ? dispatchConfigurationUpdate(ReaderSession.this, state, (ConfigurationFinishEvent) readerState) : resetTimestamp(ReaderSession.this, state)))));
                    });
                }
            };
            // Disconnected and Initial both map to PendingState and a connected state maps to
            // ActiveState. Info and timestamp carry over, so a connectivity change never cancels a
            // request in flight. Any other ConnectionState subtype throws.
            this.connectionListener = new ValueListener() {
                @Override
                public void onChanged(Object value) {
                    ConnectivityMonitor.ConnectionState connectionState = (ConnectivityMonitor.ConnectionState) value;
                    getStateStore(ReaderSession.this).update(state -> {
                        SessionState result;
                        if (connectionState instanceof ConnectivityMonitor.ConnectionState.Disconnected ? true : connectionState instanceof ConnectivityMonitor.ConnectionState.Initial) {
                            result = new SessionState.PendingState(state.getInfo(), state.getTimestamp());
                        } else {
                            if (!(connectionState instanceof ConnectivityMonitor.ConnectionState.ConnectedState)) {
                                throw new NoWhenBranchMatchedException();
                            }
                            result = new SessionState.ActiveState(state.getInfo(), state.getTimestamp());
                        }
                        return result;
                    });
                }
            };
            // Reader info is built only when the config, its user info and the user UUID are all
            // non-null. Otherwise it is null, and the handlers answer with AuthRequired. The
            // Active or Pending kind and the timestamp are kept as they were.
            this.configListener = new ValueListener() {
                @Override
                public void onChanged(Object value) {
                    UserConfig userConfig = (UserConfig) value;
                    ReaderInfo readerInfo = null;
                    SessionInfo sessionInfo;
                    String readerTag;
                    if (userConfig != null && (sessionInfo = userConfig.getUserInfo()) != null && (readerTag = sessionInfo.getUserUuid()) != null) {
                        // The UUID becomes readerTag, the user-info hash becomes serialNumber and
                        // the currency becomes capabilities. The first two later key the
                        // configuration cache, and the currency name is sent with reader
                        // responses.
                        readerInfo = new ReaderSession.ReaderInfo(readerTag, userConfig.getUserInfoHash(), userConfig.getUserInfo().getCurrency());
                    }
                    ReaderInfo readerInfo2 = readerInfo;
                    getStateStore(ReaderSession.this).update(state -> {
                        SessionState result;
                        if (state instanceof SessionState.ActiveState) {
                            result = new SessionState.ActiveState(readerInfo2, state.getTimestamp());
                        } else {
                            if (!(state instanceof SessionState.PendingState)) {
                                throw new NoWhenBranchMatchedException();
                            }
                            result = new SessionState.PendingState(readerInfo2, state.getTimestamp());
                        }
                        return result;
                    });
                }
            };
            this.sessionState = MutableState.Companion.create(new SessionState.ActiveState(null, 0L), null);
        }

// Default-argument constructor: bit 1024 of the mask selects the default response parser.
public ReaderSession(String tag, StatefulReader eventSink, ConfigurationDao configCache, ConnectivityMonitor stateHolder, AppInfo builderFactory, ClockFactory deviceInfo, AppState sessionFactory, ObservableState observable, Translator stringResolver , Function1 configValidatorFactory, ResponseParser parser, int mask, DefaultConstructorMarker marker) {
this(tag, eventSink, configCache, stateHolder, builderFactory, deviceInfo, sessionFactory, observable, stringResolver, configValidatorFactory, (mask & 1024) != 0 ? ResponseParser.Companion.createParser() : parser);
}

        /**
         * Static helpers that forward to private members; the anonymous listeners and
         * SessionCallback reach the session through them.
         */
        public static SessionState resetTimestamp(ReaderSession $this, SessionState state) {
            return $this.withResetTimestamp(state);
        }

        public static StatefulReader getEventSink(ReaderSession $this) {
            return $this.eventSink;
        }

        public static MutableState<SessionState> getStateStore(ReaderSession $this) {
            return $this.sessionState;
        }

        public static Translator getStringResolver(ReaderSession $this) {
            return $this.stringResolver;
        }

        public static void dispatchResponse(ReaderSession $this, CardReaderInfo reader, PaymentService.Result2 response) {
            $this.processResponse(reader, response);
        }

        public static SessionState dispatchCommandBatch(ReaderSession $this, SessionState state, BatchedConfigurationEvent event) {
            return $this.handleCommandBatch(state, event);
        }

        public static SessionState dispatchAuthorizedRequest(ReaderSession $this, SessionState state, ConfigurationResultEvent event) {
            return $this.handleAuthorizedRequest(state, event);
        }

        public static SessionState dispatchConfigurationUpdate(ReaderSession $this, SessionState state, ConfigurationFinishEvent event) {
            return $this.handleConfigurationUpdate(state, event);
        }

        public static SessionState dispatchConfigurationRequest(ReaderSession $this, SessionState state, ConfigurationStartEvent event) {
            return $this.handleConfigurationRequest(state, event);
        }

        public static SessionState dispatchHeartbeat(ReaderSession $this, SessionState state, ReaderState event) {
            return $this.handleHeartbeat(state, event);
        }


        /**
         * Returns the same instance when the timestamp is already 0. Otherwise it copies the state
         * with timestamp 0 and keeps its kind and info. For example, Pending(info, 1700) becomes
         * Pending(info, 0), so a callback stamped 1700 is then ignored.
         */
        private SessionState withResetTimestamp(SessionState state) {
            if (state.getTimestamp() == 0L) {
                return state;
            }
            SessionState result;
            if (state instanceof SessionState.ActiveState) {
                result = new SessionState.ActiveState(state.getInfo(), 0L);
            } else {
                if (!(state instanceof SessionState.PendingState)) {
                    throw new NoWhenBranchMatchedException();
                }
                result = new SessionState.PendingState(state.getInfo(), 0L);
            }
            return result;
        }

        /**
         * The checks run in a fixed order: HTTP failure, empty body, parsed status not 200,
         * missing payload, then the protocol state. Each failing check dispatches exactly one
         * ConfigurationFailed and returns. Any IOException thrown inside the block ends as a
         * NetworkError failure with the network-error text instead.
         */
        private void processResponse(CardReaderInfo reader, PaymentService.Result2 response) {

            try {
                if (!response.isSuccessful()) {
                    ReaderConfigKt.getConfigurator(Logger.Companion).info(Intrinsics.stringPlus("App <- Backend http code: ", response.getCode()));
                    String message = stringResolver.getString(Translator.TranslationScope.Account, TranslationKeys.GENERAL_ERROR);
                    eventSink.dispatch(new ConfigurationState.ConfigurationFailed(ConfigurationError.BackendError, message));
                    return;
                }
                String body = response.getBody();
                ReaderConfigKt.getConfigurator(Logger.Companion).info(Intrinsics.stringPlus("App <- Backend ", body));
                if (body == null || body.length() == 0) {
                    String emptyMessage = stringResolver.getString(Translator.TranslationScope.Account, TranslationKeys.GENERAL_ERROR);
                    eventSink.dispatch(new ConfigurationState.ConfigurationFailed(ConfigurationError.EmptyResponse, emptyMessage));
                    return;
                }
                ApiResponse apiResponse = parser.parse(body);
                if (apiResponse.getStatusCode() != 200) {
                    String errorMessage = stringResolver.getString(Translator.TranslationScope.Account, TranslationKeys.GENERAL_ERROR);
                    eventSink.dispatch(new ConfigurationState.ConfigurationFailed(ConfigurationError.BackendError, errorMessage));
                    int statusCode = apiResponse.getStatusCode();
                    // Server-side errors (5xx) are reported back on the response.
                    if (500 <= statusCode ? statusCode < 600 : false) {
                        // For example, status 503 dispatches the failure and also completes the
                        // response, while 404 or 600 only dispatches the failure.
                        response.complete();
                    }
                    return;
                }
                if (!apiResponse.hasPayload()) {
                    String emptyMessage = stringResolver.getString(Translator.TranslationScope.Account, TranslationKeys.GENERAL_ERROR);
                    eventSink.dispatch(new ConfigurationState.ConfigurationFailed(ConfigurationError.EmptyPayload, emptyMessage));
                    return;
                }
                // The payload is decoded into an EmvReaderState, and its protocol state picks one
                // of three branches below.
                EmvReaderState state = apiResponse.parsePayload(new EmvReaderStateParser());
                ReaderConfigKt.getConfigurator(Logger.Companion).info(Intrinsics.stringPlus("Processing new protocol state: ", state.getProtocolState()));
                String protocolState = state.getProtocolState();
                // Reader commands are forwarded only together with a conversation context. A null
                // context dispatches EmptyContext instead, and no commands are sent.
                if (Intrinsics.areEqual(protocolState, "ISSUE_READER_COMMAND")) {
                    if (state.getConversationContext() != null) {
                        eventSink.dispatch(new ConfigurationState.ConfigurationBatch(state.getCommands(), state.getConversationContext()));
                        return;
                    }
                    String emptyContext = stringResolver.getString(Translator.TranslationScope.Account, TranslationKeys.GENERAL_ERROR);
                    eventSink.dispatch(new ConfigurationState.ConfigurationFailed(ConfigurationError.EmptyContext, emptyContext));

                } else if (Intrinsics.areEqual(protocolState, "COMMUNICATION_FINISHED")) {
                    // A policy is built for this reader and must accept the state. Only then do
                    // the named command blocks, software-update status and PIN-bypass support go
                    // out as ConfigurationFinish.
                    if (configValidatorFactory.invoke(reader).isSatisfiedBy(state)) {
                        eventSink.dispatch(new ConfigurationState.ConfigurationFinish(state.getNamedCommandBlocks(), state.getSoftwareUpdateStatus(), state.getPinBypassSupport()));
                        return;
                    }
                    ReaderConfigKt.getConfigurator(Logger.Companion).warn("Configuration response payload is not valid");
                    String invalid = stringResolver.getString(Translator.TranslationScope.Account, TranslationKeys.GENERAL_ERROR);
                    eventSink.dispatch(new ConfigurationState.ConfigurationFailed(ConfigurationError.InvalidConfiguration, invalid));

                } else {
                    // Any other protocol state, null included since the comparison is null-safe,
                    // is reported as UnsupportedConversation.
                    ReaderConfigKt.getConfigurator(Logger.Companion).warn(Intrinsics.stringPlus("Unsupported conversation ", state.getProtocolState()));
                    String unsupported = stringResolver.getString(Translator.TranslationScope.Account, TranslationKeys.GENERAL_ERROR);
                    eventSink.dispatch(new ConfigurationState.ConfigurationFailed(ConfigurationError.UnsupportedConversation, unsupported));
                }
            } catch (IOException e) {
                ReaderConfigKt.getConfigurator(Logger.Companion).error("Response processing failed", e);
                String message = stringResolver.getString(Translator.TranslationScope.Account, TranslationKeys.NETWORK_ERROR);
                eventSink.dispatch(new ConfigurationState.ConfigurationFailed(ConfigurationError.NetworkError, message));
            }
        }

        /**
         * The count of results already gathered is the index of the next command to send. For
         * example, with 3 commands and 1 result, command 1 is sent. With 3 results, or more, the
         * collected results go out with the reader id.
         */
        private SessionState handleCommandBatch(SessionState state, BatchedConfigurationEvent event) {
            int size = event.getResults().size();
            if (size < event.getCommands().size()) {
                eventSink.dispatch(new ConfigurationState.ConfigurationBatchCommand(((Command) event.getCommands().get(size)).builder()));
            } else {
                eventSink.dispatch(new ConfigurationState.ConfigurationBatchResult(event.getResults(), event.getReaderId()));
            }
            return state;
        }

        /**
         * In PendingState the request is refused with NetworkError, and without reader info with
         * AuthRequired. Otherwise the reader's results are sent as a RESPONSE_FROM_READER request
         * carrying serial, package name, currency name and the event's reader id as conversation
         * context. The state is returned as it is.
         */
        private SessionState handleAuthorizedRequest(SessionState state, ConfigurationResultEvent event) {
            if (state instanceof SessionState.PendingState) {
                String message = stringResolver.getString(Translator.TranslationScope.Account, TranslationKeys.GENERAL_ERROR);
                eventSink.dispatch(new ConfigurationState.ConfigurationFailed(ConfigurationError.NetworkError, message));
            } else {
                ReaderInfo info = state.getInfo();

                if (info == null) {
                    String message2 = stringResolver.getString(Translator.TranslationScope.Account, TranslationKeys.GENERAL_ERROR);
                    eventSink.dispatch(new ConfigurationState.ConfigurationFailed(ConfigurationError.AuthRequired, message2));
                    return state;
                }
                RequestBuilder requestBuilder = RequestBuilder.FACTORY.create(builderFactory, deviceInfo.getDeviceInfo(), sessionFactory.getTracker())
                        .withReaderSerialNumber(event.getReader().getSerial())
                        .withReaderIdentifier(event.getReader().getModel().packageNameFor(event.getReader().getCapabilities()))
                        .withProtocolState("RESPONSE_FROM_READER")
                        .withResponsePayloads(event.getResults())
                        .withCurrency(info.getCapabilities().name())
                        .withConversationContext(event.getReaderId());

                // The state's current timestamp is passed on and becomes the callback's, so the
                // reply is dropped if a newer heartbeat has arrived before it.
                sendToBackend(ReaderConfigKt.getConfigPath(event.getReader().getModel()), event.getConfig(), state.getTimestamp(), event.getReader(), requestBuilder.build());
            }
            return state;
        }

        /**
         * Builds a ReaderConfig stamped with the current clock time and the reader's software and
         * saves it under the same tag, reader tag, serial number and version argument that
         * handleConfigurationRequest loads with. If these drift apart, cache hits are lost.
         */
        private SessionState handleConfigurationUpdate(SessionState state, ConfigurationFinishEvent event) {
            ConfigurationState configurationState;
            if (state.getInfo() == null) {
                String message = stringResolver.getString(Translator.TranslationScope.Account, TranslationKeys.GENERAL_ERROR);
                eventSink.dispatch(new ConfigurationState.ConfigurationFailed(ConfigurationError.AuthRequired, message));

            } else {
                ReaderConfig readerConfig = ReaderConfig.FACTORY.create(deviceInfo.getClock().now(), event.getReader().getSoftware(), event.getSummary(), event.getResult(), event.getReaders());
                configCache.save(tag, state.getInfo().getReaderTag(), state.getInfo().getSerialNumber(), 22, readerConfig);
                configurationState = new ConfigurationState.ConfigurationDone(readerConfig);
                eventSink.dispatch(configurationState);

            }
            return state;
        }

        /**
         * Without reader info the request fails with AuthRequired. A cached configuration that is
         * supported and still valid for the current time and reader software is returned at once,
         * even while pending. Otherwise a pending state fails with NetworkError. When connected, a
         * cached CONFIGURATION record with a name is replayed as a batch; without one, a
         * READY_TO_ISSUE_COMMAND request starts the backend conversation.
         */
        private SessionState handleConfigurationRequest(SessionState state, ConfigurationStartEvent event) {
            ConfigurationState configurationState;
            if (state.getInfo() == null) {
                String message = stringResolver.getString(Translator.TranslationScope.Account, TranslationKeys.GENERAL_ERROR);
                eventSink.dispatch(new ConfigurationState.ConfigurationFailed(ConfigurationError.AuthRequired, message));
            } else {
                ReaderConfig cache = configCache.load(tag, state.getInfo().getReaderTag(), state.getInfo().getSerialNumber(), 22);
                if (cache != null && ReaderConfigKt.isConfigSupported(event.getReader().getModel()) && ReaderConfigKt.isCachedConfigValid(cache, deviceInfo.getClock().now(), event.getReader().getSoftware())) {
                    ReaderConfigKt.getConfigurator(Logger.Companion).info("Configuration is up to date. Skip backend request");
                    eventSink.dispatch(new ConfigurationState.ConfigurationDone(cache));
                } else if (state instanceof SessionState.PendingState) {
                    String message = stringResolver.getString(Translator.TranslationScope.Account, TranslationKeys.NETWORK_ERROR);
                    eventSink.dispatch(new ConfigurationState.ConfigurationFailed(ConfigurationError.NetworkError, message));
                } else {
                    // The record can come from a cache entry that failed the validity check, so
                    // stale entries still let the session skip the opening backend request.
                    SerializableRecord config = cache == null ? null : (SerializableRecord) cache.getAll().get("CONFIGURATION");
                    String name = config == null ? null : config.getName();
                    if (config == null || name == null) {
                        RequestBuilder requestBuilder = RequestBuilder.FACTORY.create(builderFactory, deviceInfo.getDeviceInfo(), sessionFactory.getTracker())
                                .withReaderSerialNumber(event.getReader().getSerial())
                                .withReaderIdentifier(event.getReader().getModel().packageNameFor(event.getReader().getCapabilities()))
                                .withProtocolState("READY_TO_ISSUE_COMMAND");
                        sendToBackend(ReaderConfigKt.getConfigPath(event.getReader().getModel()), event.getConfig(), state.getTimestamp(), event.getReader(), requestBuilder.build());
                    } else {
                        configurationState = new ConfigurationState.ConfigurationBatch(config.getEntries(), name);
                        eventSink.dispatch(configurationState);
                    }
                }
            }
            return state;
        }

        /**
         * Reads the clock once and uses that value both in the TimedPayload sent with
         * ConfigurationStart and as the state's new timestamp. The payload pairs that time with
         * the payment connection from checkState. Later events hand it back as their config, and
         * sendToBackend sends through it.
         */
        private SessionState handleHeartbeat(SessionState state, ReaderState event) {
            SessionState result;
            long timestamp = deviceInfo.getClock().now();
            String message = stringResolver.getString(Translator.TranslationScope.Account, TranslationKeys.CONFIGURING);
            TimedPayload payload = new TimedPayload(timestamp, stateHolder.checkState(net.ixrino.TransactionType.Payment));
            eventSink.dispatch(new ConfigurationState.ConfigurationStart(message, payload));

            // The new timestamp marks which request's responses are still current.
            if (state instanceof SessionState.PendingState) {
                result = new SessionState.PendingState(state.getInfo(), timestamp);
            } else {
                if (!(state instanceof SessionState.ActiveState)) {
                    throw new NoWhenBranchMatchedException();
                }
                result = new SessionState.ActiveState(state.getInfo(), timestamp);
            }
            return result;

        }

        /**
         * The SessionCallback captures the timestamp and reader for this request, and the body is
         * logged after the request has been handed to the connection.
         */
        private void sendToBackend(String path, TimedPayload payload, long timestamp, CardReaderInfo reader, String body) {
            payload.getPayload().connect(path, body, new SessionCallback(timestamp, reader));
            ReaderConfigKt.getConfigurator(Logger.Companion).info(Intrinsics.stringPlus("App -> Backend ", body));
        }

        /**
         * Each subscription is tied to the given scheduler, and the stored listener fields are
         * what detach later removes.
         */
        public void attach(Scheduler lifecycle) {
            stateHolder.getState().subscribe(connectionListener, lifecycle);
            observable.subscribe(configListener, lifecycle);
            eventSink.getState().subscribe(eventListener, lifecycle);
        }

        /**
         * Removes the same three listener instances that attach subscribed, so after this call no
         * further events reach the session.
         */
        public void detach() {
            stateHolder.getState().removeObserver(connectionListener);
            observable.removeObserver(configListener);
            eventSink.getState().removeObserver(eventListener);
        }

        /**
         * Immutable snapshot: the kind tells connected (Active) from disconnected or initial
         * (Pending), info comes from the user config, and timestamp identifies the current request
         * round, with 0 after a reset. Every change builds a new instance.
         */
        public abstract static class SessionState {
            private final ReaderInfo info;
            private final long timestamp;

            /**
             * Public entry used by both subclasses; it only delegates to the private constructor.
             */
            public SessionState(ReaderInfo info, long timestamp, DefaultConstructorMarker marker) {
                this(info, timestamp);
            }

            private SessionState(ReaderInfo readerInfo, long timestamp) {
                this.info = readerInfo;
                this.timestamp = timestamp;
            }

            public final long getTimestamp() {return timestamp;}

            public final ReaderInfo getInfo() {return info;}

            public final static class ActiveState extends SessionState {
                public ActiveState(ReaderInfo info, long timestamp ) {
                    super(info, timestamp, null);
                }
            }

            public final static class PendingState extends SessionState {
                public PendingState(ReaderInfo info, long timestamp) {
                    super(info, timestamp, null);
                }
            }
        }

        /**
         * Immutable values taken from the user config. readerTag and serialNumber key the
         * configuration cache, and the name of capabilities is sent as the currency.
         */
        public static final class ReaderInfo {
            private final String readerTag;
            private final String serialNumber;
            private final Currency2 capabilities;

            public ReaderInfo(String readerTag, String serialNumber, Currency2 capabilities) {
                this.readerTag = readerTag;
                this.serialNumber = serialNumber;
                this.capabilities = capabilities;
            }

            public final Currency2 getCapabilities() {return capabilities;}
            public final String getReaderTag() {return readerTag;}
            public final String getSerialNumber() {return serialNumber;}
        }

        /**
         * Inner class bound to its session. It keeps the timestamp and reader from the moment the
         * request was sent, so the reply can be checked against the state current when it arrives.
         */
        public final class SessionCallback implements PaymentService.Callback {
            private final long timestamp;
            private final CardReaderInfo readerInfo;

            public SessionCallback(long timestamp, CardReaderInfo readerInfo) {
                this.timestamp = timestamp;
                this.readerInfo = readerInfo;
            }

            public static CardReaderInfo getReaderInfo(SessionCallback $this) {
                return $this.readerInfo;
            }

            public static long getTimestamp(SessionCallback $this) {
                return $this.timestamp;
            }

            /**
             * The comparison and the handling run inside one state update, and the state is
             * returned unchanged. For example, a request sent at 1000 after a newer heartbeat
             * stamped 2000 is dropped.
             */
            @Override
            public void onSuccess(PaymentService.Result2 response) {
                // Responses to superseded requests are ignored.
                getStateStore(ReaderSession.this).update(state -> {
                    if (SessionCallback.getTimestamp(this) == state.getTimestamp()) {
                        ReaderSession.dispatchResponse(ReaderSession.this, SessionCallback.getReaderInfo(this), response);
                    }
                    return state;
                });
            }

            /**
             * The error is always logged, but a NetworkError failure is dispatched only when the
             * request is still the current one.
             */
            @Override
            public void onError(IOException e) {
                ReaderConfigKt.getConfigurator(Logger.Companion).error("Request failed", e);
                getStateStore(ReaderSession.this).update(state -> {
                    if (SessionCallback.getTimestamp(this) == state.getTimestamp()) {
                        String message = getStringResolver(ReaderSession.this).getString(Translator.TranslationScope.Account, TranslationKeys.NETWORK_ERROR);
                        getEventSink(ReaderSession.this).dispatch(new ConfigurationState.ConfigurationFailed(ConfigurationError.NetworkError, message));
                    }
                    return state;
                });
            }
        }
    }
}
