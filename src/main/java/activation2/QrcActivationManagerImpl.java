/*
 * Runs activation as a state machine: events from user config updates, from backend callbacks and
 * from callers of dispatch are posted to the scheduler, where reduceState picks a reducer for the
 * current ServiceState that returns the next one. The state store is built with a callback into
 * handleTransition, which starts side effects when a state is entered: watching user config once
 * InitialState is left, sending the activation request on entry to ActivatingState, and sending a
 * status request for each new polling attempt. Those requests answer by dispatching response
 * events, which closes the loop. Every ActivatedState carries a flag taken from Encryptor.
 */
package activation2;

import app.auth.model.Device;
import app.auth.model.SessionInfo;
import app.auth.model.UserConfig;
import app.diagnostics.AppState;
import app.diagnostics.Credentials;
import app.qrc.Outcome;
import app.qrc.PaymentApi;
import app.qrc.SessionState;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;

import com.zalsavel.android.core.data.result.Failure;
import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;

import device.Encryptor;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

import logging.Logger;

import payment.Coordinates;

import threads.Scheduler;

import java.util.UUID;

public final class QrcActivationManagerImpl implements ActivationService {
    /**
     * Builds a PaymentApi for one request from a request UUID and a Long; requestStatus passes 90L
     * and fetchTerminal passes null.
     */
    private final Function2<UUID, Long, PaymentApi> api;
    private final Encryptor encryptor;
    private final AppState credentialsProvider;
    private final ObservableState<UserConfig> poller;
    /**
     * Gets the device info of the current user, or null when config or user info is missing; if it
     * returns false the user is treated as not authenticated.
     */
    private final Function1<Device, Boolean> isPrimaryAllowed;
    /**
     * Checked only after authentication and the feature check pass; it decides between
     * ActivatedEvent and NotActivatedEvent.
     */
    private final Function1<Device, Boolean> isSecondaryAllowed;
    /**
     * Must appear in the user's feature list, otherwise the observer reports
     * FeatureNotEnabledEvent.
     */
    private final String terminalId;
    private final Scheduler dispatcher;
    private final Logger logger;
    /**
     * Comes from the factory, which gets the OnMutateReference, so handleTransition can react to
     * each old/new state pair the store reports.
     */
    private final MutableState<ServiceState> stateStore;
    private final ActivationPresenter presenter;
    /**
     * Added to poller in handleTransition when InitialState is left, and removed when InitialState
     * is entered again.
     */
    private final ValueListener<UserConfig> observer;

    /** Bound reference to {@code onMutate}, forwarding every state change to {@link #handleTransition}. */
    public static final class OnMutateReference extends FunctionReferenceImpl implements Function2 {
        /**
         * Arity 2 matches Function2. The receiver is kept by FunctionReferenceImpl in its receiver
         * field and cast back to the manager in onMutate. The name and signature strings are only
         * reflection metadata for the reference.
         */
        public OnMutateReference(Object receiver) {
            super(2, receiver, QrcActivationManagerImpl.class, "onMutate",
                    "onMutate(Lcom/zalsavel/android/qrc/activation/QrcActivationManagerInternal$State;Lcom/zalsavel/android/qrc/activation/QrcActivationManagerInternal$State;)V",
                    0);
        }

        /**
         * Raw arguments are cast to ServiceState, so the store must only pass ServiceState values,
         * or a ClassCastException is thrown.
         */
        @Override
        public Unit invoke(Object serviceState, Object serviceState2) {
            onMutate((ServiceState) serviceState, (ServiceState) serviceState2);
            return Unit.INSTANCE;
        }

        /**
         * Forwards to the private handleTransition of the manager that was given to the
         * constructor.
         */
        public final void onMutate(ServiceState oldState, ServiceState newState) {
            ((QrcActivationManagerImpl) this.receiver).handleTransition(oldState, newState);
        }
    }

    public QrcActivationManagerImpl(Function2<? super UUID, ? super Long, ? extends PaymentApi> api, Encryptor encryptor, AppState credentialsProvider, ObservableState<UserConfig> poller, Function1<? super Device, Boolean> isPrimaryAllowed, Function1<? super Device, Boolean> isSecondaryAllowed, String terminalId, Scheduler dispatcher, Logger logger, Function1<? super Function2<? super ServiceState, ? super ServiceState, Unit>, ? extends MutableState<ServiceState>> stateStoreFactory) {
        this.api = (Function2<UUID, Long, PaymentApi>) api;
        this.encryptor = encryptor;
        this.credentialsProvider = credentialsProvider;
        this.poller = poller;
        this.isPrimaryAllowed = (Function1<Device, Boolean>) isPrimaryAllowed;
        this.isSecondaryAllowed = (Function1<Device, Boolean>) isSecondaryAllowed;
        this.terminalId = terminalId;
        this.dispatcher = dispatcher;
        this.logger = logger.withTag("QrcActivationManager");
        // The factory gets the bound reference before presenter and observer are set. A state
        // change reported during this call would run handleTransition while observer is still
        // null.
        this.stateStore = (MutableState<ServiceState>) ((Function1) stateStoreFactory).invoke(new OnMutateReference(this));
        // The presenter gets this manager and the same scheduler, so whatever it dispatches goes
        // through dispatch below.
        this.presenter = ButtonFactory.create(ActivationPresenter.DEFAULTS, this, dispatcher);
        // Maps each user config update to the matching authentication/activation event
        this.observer = new ValueListener<UserConfig>() {
            @Override
            public void onChanged(UserConfig userConfig) {
                String sessionId;
                SessionInfo sessionInfo2;
                SessionInfo sessionInfo3;
                SessionInfo sessionInfo4;
                // sessionId stays null if any link is missing: no config, no user info, or no
                // uuid. That null later selects NotAuthenticatedEvent.
                if (userConfig == null || (sessionInfo2 = userConfig.getUserInfo()) == null || (sessionId = sessionInfo2.getUuid()) == null) {
                    sessionId = null;
                }
                // Both predicates may get null device info, so they must accept null.
                boolean primaryAllowed = QrcActivationManagerImpl.this.isPrimaryAllowed.invoke((userConfig == null || (sessionInfo4 = userConfig.getUserInfo()) == null) ? null : sessionInfo4.getDeviceInfo()).booleanValue();
                boolean secondaryAllowed = QrcActivationManagerImpl.this.isSecondaryAllowed.invoke((userConfig == null || (sessionInfo3 = userConfig.getUserInfo()) == null) ? null : sessionInfo3.getDeviceInfo()).booleanValue();
                // Checks run in order: authentication, then feature, then secondary check.
                // Example: uuid "u1", primary true, features without terminalId gives
                // FeatureNotEnabledEvent("u1"), whatever secondaryAllowed is. With terminalId
                // present and secondary false it gives NotActivatedEvent("u1"). userConfig is
                // already known to be non-null before getUserInfo is called.
                ServiceEvent event = !(sessionId != null && primaryAllowed && userConfig != null) ? (ServiceEvent) ServiceEvent.NotAuthenticatedEvent.INSTANCE : !userConfig.getUserInfo().getFeatures().contains(QrcActivationManagerImpl.this.terminalId) ? new ServiceEvent.FeatureNotEnabledEvent(sessionId) : secondaryAllowed ? new ServiceEvent.ActivatedEvent(sessionId) : new ServiceEvent.NotActivatedEvent(sessionId);
                // Even an update that leads to the same event is dispatched; reducers that do not
                // handle it return the state unchanged.
                QrcActivationManagerImpl.this.dispatch(event);
            }
        };
    }

    /**
     * Runs after each state change. Each check compares old and new state, so a side effect starts
     * only on entry to a state and not again while the state stays the same.
     */
    private final void handleTransition(ServiceState oldState, ServiceState newState) {
        // The user config is observed only while the manager is out of its initial state
        if ((oldState instanceof ServiceState.InitialState) && !(newState instanceof ServiceState.InitialState)) {
            // Subscribing with the scheduler delivers config updates there, and each one turns
            // into a dispatch.
            this.poller.subscribe(this.observer, this.dispatcher);
        }
        if (!(oldState instanceof ServiceState.InitialState) && (newState instanceof ServiceState.InitialState)) {
            this.poller.removeObserver(this.observer);
        }
        // ActivatingState to ActivatingState does not send a second request. Any other state
        // entering ActivatingState sends one with its request id.
        if (!(oldState instanceof ServiceState.ActivatingState) && (newState instanceof ServiceState.ActivatingState)) {
            fetchTerminal(((ServiceState.ActivatingState) newState).getRequestId());
        }
        // A new status request is sent for every new polling attempt
        if ((newState instanceof ServiceState.CheckingActivationState) && (!(oldState instanceof ServiceState.CheckingActivationState) || ((ServiceState.CheckingActivationState) oldState).getAttempt() < ((ServiceState.CheckingActivationState) newState).getAttempt())) {
            ServiceState.CheckingActivationState checkingActivationState = (ServiceState.CheckingActivationState) newState;
            // The first attempt (0) and each higher attempt produced by reduceFromPolling send one
            // status request. A new CheckingActivationState with an equal or lower attempt sends
            // nothing.
            requestStatus(checkingActivationState.getRequestId(), checkingActivationState.getDeviceId());
        }
    }

    /**
     * Asks the backend for the activation status of deviceId and turns the callback Result into a
     * CheckingActivationRequestEvent that reduceFromPolling handles.
     */
    private final void requestStatus(UUID requestId, String deviceId) {
        this.api.invoke(requestId, 90L).fetchOffer(deviceId, new Function1<Result<? extends SessionState, ? extends Throwable>, Unit>() {
            @Override
            public Unit invoke(Result<? extends SessionState, ? extends Throwable> result) {
                onResult((Result<? extends SessionState, ? extends Throwable>) result);
                return Unit.INSTANCE;
            }

            public final void onResult(Result<? extends SessionState, ? extends Throwable> result) {
                // A Success value is passed on as ResultResponse; reduceFromPolling then branches
                // on its SessionState subtype.
                if (result instanceof Success) {
                    ServiceEvent.CheckingActivationRequestEvent.ResultResponse checkingActivationResultResponse = new ServiceEvent.CheckingActivationRequestEvent.ResultResponse((SessionState) ((Success) result).getValue());
                    QrcActivationManagerImpl.this.dispatch(checkingActivationResultResponse);
                }
                // Every failure becomes the single ErrorResponse instance, so the reducer sees
                // only that the request failed, not why.
                if (result instanceof Failure) {
                    Throwable th = (Throwable) ((Failure) result).getError();
                    ServiceEvent.CheckingActivationRequestEvent.ErrorResponse checkingActivationErrorResponse = ServiceEvent.CheckingActivationRequestEvent.ErrorResponse.INSTANCE;
                    QrcActivationManagerImpl.this.dispatch(checkingActivationErrorResponse);
                }
            }
        });
    }

    /**
     * Sends the activation request with the current location. The response comes back as an
     * ActivateRequestEvent that reduceFromLoading handles.
     */
    private final void fetchTerminal(UUID requestId) {
        Credentials tracker = this.credentialsProvider.getTracker();
        // With no tracker, no request is sent. LocationFetchFailResponse moves ActivatingState to
        // ActivationFailedState with LocationFetchFailedError.
        if (tracker == null) {
            dispatch(ServiceEvent.ActivateRequestEvent.LocationFetchFailResponse.INSTANCE);
        } else {
            // Builds the coordinates from the tracker's latitude and longitude as read at this
            // moment.
            this.api.invoke(requestId, null).createCharge(new Coordinates(tracker.getLatitude(), tracker.getLongitude()), new Function1<Result<? extends Outcome, ? extends Throwable>, Unit>() {
                @Override
                public Unit invoke(Result<? extends Outcome, ? extends Throwable> result) {
                    onResult((Result<? extends Outcome, ? extends Throwable>) result);
                    return Unit.INSTANCE;
                }

                public final void onResult(Result<? extends Outcome, ? extends Throwable> result) {
                    // A Success Outcome becomes ResultResponse. An Outcome.Text answer leads to
                    // polling; the other subtypes lead to failure states.
                    if (result instanceof Success) {
                        ServiceEvent.ActivateRequestEvent.ResultResponse resultResponse = new ServiceEvent.ActivateRequestEvent.ResultResponse((Outcome) ((Success) result).getValue());
                        QrcActivationManagerImpl.this.dispatch(resultResponse);
                    }
                    if (result instanceof Failure) {
                        Throwable th = (Throwable) ((Failure) result).getError();
                        ServiceEvent.ActivateRequestEvent.ErrorResponse errorResponse = ServiceEvent.ActivateRequestEvent.ErrorResponse.INSTANCE;
                        QrcActivationManagerImpl.this.dispatch(errorResponse);
                    }
                }
            });
        }
    }

    @Override
    public void dispatch(final ServiceEvent action) {
        this.dispatcher.postImmediately(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                updateState();
                return Unit.INSTANCE;
            }

            public final void updateState() {
                QrcActivationManagerImpl.this.getState().update(new Function1<ServiceState, ServiceState>() {
                    public final ServiceState invoke(ServiceState state) {
                        ServiceState serviceStateReduceState;
                        serviceStateReduceState = QrcActivationManagerImpl.this.reduceState(state, action);
                        // Logs every reduction, including ones where the event left the state
                        // unchanged.
                        QrcActivationManagerImpl.this.logger.debug("State: " + state + " -> " + serviceStateReduceState + " Action: " + action);
                        return serviceStateReduceState;
                    }
                });
            }
        });
    }

    @Override
    public MutableState<ServiceState> getState() {
        return this.stateStore;
    }

    @Override
    public ActivationPresenter getPresenter() {
        return this.presenter;
    }

    /**
     * Picks the reducer by the class of the current state. A ServiceState subtype not listed here
     * throws NoWhenBranchMatchedException, so a new state needs a branch here.
     */
    private final ServiceState reduceState(ServiceState state, ServiceEvent action) {
        if (state instanceof ServiceState.InitialState) {
            return reduceFromLocked((ServiceState.InitialState) state, action);
        }
        if (state instanceof ServiceState.StartingState) {
            return reduceFromDone((ServiceState.StartingState) state, action);
        }
        if (state instanceof ServiceState.NotAuthenticatedState) {
            return reduceFromIdle((ServiceState.NotAuthenticatedState) state, action);
        }
        if (state instanceof ServiceState.FeatureNotEnabledState) {
            return reduceFromActive((ServiceState.FeatureNotEnabledState) state, action);
        }
        if (state instanceof ServiceState.NotActivatedState) {
            return reduceFromFailed((ServiceState.NotActivatedState) state, action);
        }
        if (state instanceof ServiceState.ActivatingState) {
            return reduceFromLoading((ServiceState.ActivatingState) state, action);
        }
        if (state instanceof ServiceState.ActivationFailedState) {
            return reduceFromConfirm((ServiceState.ActivationFailedState) state, action);
        }
        if (state instanceof ServiceState.CheckingActivationState) {
            return reduceFromPolling((ServiceState.CheckingActivationState) state, action);
        }
        if (state instanceof ServiceState.ActivatedState) {
            return reduceFromSetup((ServiceState.ActivatedState) state, action);
        }
        throw new NoWhenBranchMatchedException();
    }

    private final ServiceState reduceFromLocked(ServiceState.InitialState state, ServiceEvent action) {
        // Only StartEvent leaves InitialState. Reaching StartingState triggers the config
        // subscription in handleTransition.
        return action instanceof ServiceEvent.StartEvent ? (ServiceState) ServiceState.StartingState.INSTANCE : state;
    }

    private final ServiceState reduceFromFailed(ServiceState.NotActivatedState state, ServiceEvent action) {
        boolean z = action instanceof ServiceEvent.NotAuthenticatedEvent;
        if (z) {
            return (ServiceState) ServiceState.NotAuthenticatedState.INSTANCE;
        }
        // Handles NotAuthenticated, FeatureNotEnabled, Activated and ActivateEvent; a repeated
        // NotActivatedEvent keeps the current state. ActivateEvent starts activation with this
        // state's reason as the token, and entering ActivatingState sends the request.
        return action instanceof ServiceEvent.FeatureNotEnabledEvent ? new ServiceState.FeatureNotEnabledState(((ServiceEvent.FeatureNotEnabledEvent) action).getReason()) : action instanceof ServiceEvent.ActivatedEvent ? new ServiceState.ActivatedState(((ServiceEvent.ActivatedEvent) action).getToken(), this.encryptor.isActive(((ServiceEvent.ActivatedEvent) action).getToken())) : action instanceof ServiceEvent.ActivateEvent ? new ServiceState.ActivatingState(((ServiceEvent.ActivateEvent) action).getRequestId(), state.getReason()) : state;
    }

    /**
     * Config events still win during activation. Backend and location failures end in
     * ActivationFailedState, keeping the token so a retry can reuse it. NotActivatedEvent is
     * ignored here.
     */
    private final ServiceState reduceFromLoading(ServiceState.ActivatingState state, ServiceEvent action) {
        if (action instanceof ServiceEvent.NotAuthenticatedEvent) {
            return (ServiceState) ServiceState.NotAuthenticatedState.INSTANCE;
        }
        if (action instanceof ServiceEvent.FeatureNotEnabledEvent) {
            return new ServiceState.FeatureNotEnabledState(((ServiceEvent.FeatureNotEnabledEvent) action).getReason());
        }
        if (action instanceof ServiceEvent.ActivatedEvent) {
            return new ServiceState.ActivatedState(((ServiceEvent.ActivatedEvent) action).getToken(), this.encryptor.isActive(((ServiceEvent.ActivatedEvent) action).getToken()));
        }
        if (action instanceof ServiceEvent.ActivateRequestEvent.ErrorResponse) {
            return new ServiceState.ActivationFailedState(state.getToken(), ActivationError.BackendError.INSTANCE);
        }
        if (action instanceof ServiceEvent.ActivateRequestEvent.LocationFetchFailResponse) {
            return new ServiceState.ActivationFailedState(state.getToken(), ActivationError.LocationFetchFailedError.INSTANCE);
        }
        if (!(action instanceof ServiceEvent.ActivateRequestEvent.ResultResponse)) {
            return state;
        }
        Outcome result = ((ServiceEvent.ActivateRequestEvent.ResultResponse) action).getResult();
        if (result instanceof Outcome.Text) {
            // The message of the Text outcome becomes the deviceId for polling, and the attempt
            // count starts at 0.
            return new ServiceState.CheckingActivationState(state.getRequestId(), state.getToken(), ((Outcome.Text) ((ServiceEvent.ActivateRequestEvent.ResultResponse) action).getResult()).getMessage(), 0);
        }
        if (result instanceof Outcome.Loading) {
            return new ServiceState.ActivationFailedState(state.getToken(), ActivationError.FeatureNotEnabledError.INSTANCE);
        }
        if (result instanceof Outcome.Idle) {
            return new ServiceState.ActivationFailedState(state.getToken(), ActivationError.TechnicalError.INSTANCE);
        }
        if (result instanceof Outcome.Done) {
            return new ServiceState.ActivationFailedState(state.getToken(), ActivationError.TechnicalError.INSTANCE);
        }
        if (result instanceof Outcome.Empty) {
            return new ServiceState.ActivationFailedState(state.getToken(), ActivationError.TechnicalError.INSTANCE);
        }
        // An Outcome subtype not matched above throws rather than being ignored.
        throw new NoWhenBranchMatchedException();
    }

    private final ServiceState reduceFromConfirm(ServiceState.ActivationFailedState state, ServiceEvent action) {
        // From a failure, ActivateEvent is the retry path. It re-enters ActivatingState with the
        // stored activation id as token, which sends a new request. Config events move the state
        // as in other reducers.
        return action instanceof ServiceEvent.NotAuthenticatedEvent ? (ServiceState) ServiceState.NotAuthenticatedState.INSTANCE : action instanceof ServiceEvent.FeatureNotEnabledEvent ? new ServiceState.FeatureNotEnabledState(((ServiceEvent.FeatureNotEnabledEvent) action).getReason()) : action instanceof ServiceEvent.ActivatedEvent ? new ServiceState.ActivatedState(((ServiceEvent.ActivatedEvent) action).getToken(), this.encryptor.isActive(((ServiceEvent.ActivatedEvent) action).getToken())) : action instanceof ServiceEvent.ActivateEvent ? new ServiceState.ActivatingState(((ServiceEvent.ActivateEvent) action).getRequestId(), state.getActivationId()) : state;
    }

    /**
     * A response arriving after the state has left CheckingActivationState is not handled here;
     * the other reducers return their state for it.
     */
    private final ServiceState reduceFromPolling(ServiceState.CheckingActivationState state, ServiceEvent action) {
        if (action instanceof ServiceEvent.NotAuthenticatedEvent) {
            return (ServiceState) ServiceState.NotAuthenticatedState.INSTANCE;
        }
        if (action instanceof ServiceEvent.FeatureNotEnabledEvent) {
            return new ServiceState.FeatureNotEnabledState(((ServiceEvent.FeatureNotEnabledEvent) action).getReason());
        }
        if (action instanceof ServiceEvent.ActivatedEvent) {
            return new ServiceState.ActivatedState(((ServiceEvent.ActivatedEvent) action).getToken(), this.encryptor.isActive(((ServiceEvent.ActivatedEvent) action).getToken()));
        }
        if (action instanceof ServiceEvent.CheckingActivationRequestEvent.ErrorResponse) {
            return new ServiceState.ActivationFailedState(state.getToken(), ActivationError.BackendError.INSTANCE);
        }
        if (!(action instanceof ServiceEvent.CheckingActivationRequestEvent.ResultResponse)) {
            return state;
        }
        SessionState result = ((ServiceEvent.CheckingActivationRequestEvent.ResultResponse) action).getResult();
        // Idle counts as success. The token and Encryptor's current flag for it form
        // ActivatedState.
        if (result instanceof SessionState.Idle) {
            return new ServiceState.ActivatedState(state.getToken(), this.encryptor.isActive(state.getToken()));
        }
        if (result instanceof SessionState.Busy) {
            return new ServiceState.ActivationFailedState(state.getToken(), ActivationError.FeatureNotEnabledError.INSTANCE);
        }
        // Trace: attempt 0 is sent on entry. Each Ready raises the attempt until a Ready at
        // attempt 20 gives attempt 21, which still sends a request. A Ready at 21 gives
        // NotActivatedState, so at most 22 status requests are sent.
        if (result instanceof SessionState.Ready) {
            // Poll again until the attempt limit is passed
            return state.getAttempt() > 20 ? new ServiceState.NotActivatedState(state.getToken()) : new ServiceState.CheckingActivationState(state.getRequestId(), state.getToken(), state.getDeviceId(), state.getAttempt() + 1);
        }
        if (result instanceof SessionState.Error) {
            return new ServiceState.ActivationFailedState(state.getToken(), ActivationError.TechnicalError.INSTANCE);
        }
        if (result instanceof SessionState.Closed) {
            return new ServiceState.ActivationFailedState(state.getToken(), ActivationError.TechnicalError.INSTANCE);
        }
        if (result instanceof SessionState.Opening) {
            return new ServiceState.ActivationFailedState(state.getToken(), ActivationError.TechnicalError.INSTANCE);
        }
        throw new NoWhenBranchMatchedException();
    }

    private final ServiceState reduceFromSetup(ServiceState.ActivatedState state, ServiceEvent action) {
        // SetEnabledEvent keeps the token and stores whatever setActive returns as the new flag.
        // ActivatedEvent is ignored here, so the flag is not reread while activated.
        return action instanceof ServiceEvent.NotAuthenticatedEvent ? (ServiceState) ServiceState.NotAuthenticatedState.INSTANCE : action instanceof ServiceEvent.FeatureNotEnabledEvent ? new ServiceState.FeatureNotEnabledState(((ServiceEvent.FeatureNotEnabledEvent) action).getReason()) : action instanceof ServiceEvent.NotActivatedEvent ? new ServiceState.NotActivatedState(((ServiceEvent.NotActivatedEvent) action).getReason()) : action instanceof ServiceEvent.SetEnabledEvent ? new ServiceState.ActivatedState(state.getToken(), this.encryptor.setActive(state.getToken(), ((ServiceEvent.SetEnabledEvent) action).getEnabled())) : state;
    }

    private final ServiceState reduceFromIdle(ServiceState.NotAuthenticatedState state, ServiceEvent action) {
        // A repeated NotAuthenticatedEvent keeps this state. Each of the three handled events
        // takes its id from the event.
        return action instanceof ServiceEvent.FeatureNotEnabledEvent ? new ServiceState.FeatureNotEnabledState(((ServiceEvent.FeatureNotEnabledEvent) action).getReason()) : action instanceof ServiceEvent.NotActivatedEvent ? new ServiceState.NotActivatedState(((ServiceEvent.NotActivatedEvent) action).getReason()) : action instanceof ServiceEvent.ActivatedEvent ? new ServiceState.ActivatedState(((ServiceEvent.ActivatedEvent) action).getToken(), this.encryptor.isActive(((ServiceEvent.ActivatedEvent) action).getToken())) : state;
    }

    private final ServiceState reduceFromDone(ServiceState.StartingState state, ServiceEvent action) {
        // Leaves StartingState on the first config-driven event. Any other event, including the
        // activation responses, keeps StartingState.
        return action instanceof ServiceEvent.NotAuthenticatedEvent ? (ServiceState) ServiceState.NotAuthenticatedState.INSTANCE : action instanceof ServiceEvent.FeatureNotEnabledEvent ? new ServiceState.FeatureNotEnabledState(((ServiceEvent.FeatureNotEnabledEvent) action).getReason()) : action instanceof ServiceEvent.NotActivatedEvent ? new ServiceState.NotActivatedState(((ServiceEvent.NotActivatedEvent) action).getReason()) : action instanceof ServiceEvent.ActivatedEvent ? new ServiceState.ActivatedState(((ServiceEvent.ActivatedEvent) action).getToken(), this.encryptor.isActive(((ServiceEvent.ActivatedEvent) action).getToken())) : state;
    }

    /**
     * FeatureNotEnabledEvent is ignored here, so a later one with a different id keeps the reason
     * stored first.
     */
    private final ServiceState reduceFromActive(ServiceState.FeatureNotEnabledState state, ServiceEvent action) {
        return action instanceof ServiceEvent.NotAuthenticatedEvent ? (ServiceState) ServiceState.NotAuthenticatedState.INSTANCE : action instanceof ServiceEvent.NotActivatedEvent ? new ServiceState.NotActivatedState(((ServiceEvent.NotActivatedEvent) action).getReason()) : action instanceof ServiceEvent.ActivatedEvent ? new ServiceState.ActivatedState(((ServiceEvent.ActivatedEvent) action).getToken(), this.encryptor.isActive(((ServiceEvent.ActivatedEvent) action).getToken())) : state;
    }
}
