/*
 * Bridges the activation service to a UI-facing state: it subscribes to the service's state stream
 * and rewrites each service state into an ActivationState, and it forwards each UI event to the
 * service as the matching service event. State never changes directly in response to dispatch. It
 * only moves when the service publishes a new state, which the listener maps after being
 * subscribed with the given scheduler. The constructor must assign the state holder before
 * subscribing, because the listener writes into it.
 */
package activation2;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

import activation2.ActivationService.ServiceEvent;
import activation2.ActivationService.ServiceState;

import app.state2.MutableState;
import app.state2.ValueListener;

import threads.Scheduler;

public final class ActivationPresenterImpl implements ActivationPresenter {
    private final ActivationService service;
    private final MutableState<ActivationState> state;
    private final ValueListener<ServiceState> stateObserver;

    public ActivationPresenterImpl(ActivationService service, Scheduler scheduler, Function1<? super Function2<? super ActivationState, ? super ActivationState, Unit>, ? extends MutableState<ActivationState>> stateFactory) {
        this.service = service;
        // The factory receives null as its change callback, so no callback is handed to the
        // created state.
        this.state = stateFactory.invoke(null);
        this.stateObserver = new ValueListener<ServiceState>() {
            @Override
            public void onChanged(ServiceState serviceState) {
                // The current value is ignored, so each service state fully replaces the
                // presentation state.
                ActivationPresenterImpl.this.getState().update(current -> mapState(ActivationPresenterImpl.this, serviceState));
            }
        };
        service.getState().subscribe(stateObserver, scheduler);
    }

    // Default-argument constructor: bit 4 of the mask selects the default state factory
    public ActivationPresenterImpl(ActivationService service, Scheduler scheduler, Function1<? super Function2<? super ActivationState, ? super ActivationState, Unit>, ? extends MutableState<ActivationState>> stateFactory, int mask, DefaultConstructorMarker marker) {
        // When bit 4 is clear, the caller's factory is used as is. When it is set, the passed
        // factory is ignored and may be null, and the state is built from UnknownState.INSTANCE
        // instead.
        this(
                service,
                scheduler,
                (mask & 4) != 0 ? creator -> MutableState.Companion.create$default(MutableState.Companion, ActivationState.UnknownState.INSTANCE, null, 2, null) : stateFactory
        );
    }

    /**
     * Static entry point the anonymous listener uses to reach the private mapping.
     */
    public static ActivationState mapState(ActivationPresenterImpl presenter, ServiceState serviceState) {
        return presenter.toPresentationState(serviceState);
    }

    private final ActivationState toPresentationState(ServiceState serviceState) {
        ActivationState presentationState;
        // All three pre-activation service states collapse to Unknown.
        if (serviceState instanceof ServiceState.InitialState
                || serviceState instanceof ServiceState.StartingState
                || serviceState instanceof ServiceState.NotAuthenticatedState) {
            presentationState = ActivationState.UnknownState.INSTANCE;
        } else if (serviceState instanceof ServiceState.FeatureNotEnabledState) {
            presentationState = ActivationState.FeatureNotEnabledState.INSTANCE;
        } else if (serviceState instanceof ServiceState.NotActivatedState) {
            presentationState = ActivationState.NotActivatedState.INSTANCE;
        } else if (serviceState instanceof ServiceState.ActivationFailedState) {
            // Only the error survives. The activation id is dropped.
            presentationState = new ActivationState.ActivationFailedState(((ServiceState.ActivationFailedState) serviceState).getError());
        } else if (serviceState instanceof ServiceState.ActivatingState || serviceState instanceof ServiceState.CheckingActivationState) {
            // The first request and every check attempt look the same to the UI; for example,
            // CheckingActivation(3) becomes Activating.
            presentationState = ActivationState.ActivatingState.INSTANCE;
        } else {
            // Any ServiceState subclass not listed above ends here and throws
            // NoWhenBranchMatchedException, so a new service state needs its own branch.
            if (!(serviceState instanceof ServiceState.ActivatedState)) {
                throw new NoWhenBranchMatchedException();
            }
            // The token is dropped, and only the active flag is exposed.
            presentationState = new ActivationState.ActivatedState(((ServiceState.ActivatedState) serviceState).getActive());
        }
        return presentationState;
    }

    @Override
    public void dispatch(ActivationEvent event) {
        ActivationService activationService;
        ServiceEvent serviceEvent;
        // Event data is copied one to one into a new service event, and no presentation state is
        // touched here.
        if (event instanceof ActivationEvent.ActivateEvent) {
            activationService = service;
            serviceEvent = new ServiceEvent.ActivateEvent(((ActivationEvent.ActivateEvent) event).getRequestId());
        } else {
            if (!(event instanceof ActivationEvent.SetEnabledEvent)) {
                throw new NoWhenBranchMatchedException();
            }
            activationService = service;
            serviceEvent = new ServiceEvent.SetEnabledEvent(((ActivationEvent.SetEnabledEvent) event).getEnabled());
        }
        activationService.dispatch(serviceEvent);
    }

    /**
     * Returns the mutable holder itself, narrowing the interface's ObservableState return type.
     */
    @Override
    public MutableState<ActivationState> getState() {
        return state;
    }
}
