/*
 * Turns payment flow states into a small reader view state machine for the UI, and forwards UI
 * events back into the flow. The flow is created from the SDK session manager. Its state is
 * observed from construction until onCleared, and mapReaderState reduces each change into the
 * actions state. User actions take a separate path: handleAction applies handleStart, handleDone
 * or handleReady to the same actions state, and some of these transitions dispatch a CancelEvent
 * back into the flow. Both the raw flow state and the derived view state are exposed as LiveData.
 */
package app.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.cardreader.MirivoModel;
import app.livedata.LiveDataBridge;
import app.login.SdkFacade;
import app.payment.flow.PaymentFlowEvents;
import app.state2.MutableState;
import app.state2.ValueListener;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ReaderViewModel extends ViewModel {
    /**
     * Holds the view state, starting at IdleState; within this class it only changes through
     * update with a reducer, from either the flow listener or handleAction.
     */
    private final MutableState<ReaderViewState> actions = MutableState.Companion.create$default(MutableState.Companion, ReaderViewState.IdleState.INSTANCE, null, 2, null);
    /**
     * Created once per view model; dispatch and the cancel paths in handleStart and handleReady
     * all target this instance.
     */
    private final PaymentFlowEvents reader = PaymentFlowEvents.Companion.create(SdkFacade.Companion.getSessionManager());
    private final LiveData<PaymentFlowEvents.PaymentFlowState> stateLive = LiveDataBridge.toLiveData(this.reader.getState());
    /**
     * Registered in the constructor and removed in onCleared; each flow state becomes a
     * ReaderStateUpdate reducer applied to the current view state.
     */
    private final ValueListener<PaymentFlowEvents.PaymentFlowState> readerListener = new ValueListener<PaymentFlowEvents.PaymentFlowState>() {
        @Override
        public void onChanged(PaymentFlowEvents.PaymentFlowState state) {
            ReaderViewModel.getActions(ReaderViewModel.this).update(new ReaderViewModel.ReaderStateUpdate(ReaderViewModel.this, state));
        }
    };
    private final LiveData<ReaderViewState> viewStateLive = LiveDataBridge.toLiveData(this.actions);

    /**
     * User actions, each a singleton matched with areEqual in handleAction.
     */
    public static abstract class ReaderAction {
        private ReaderAction() {
        }

        public ReaderAction(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final class OpenAction extends ReaderAction {
            public static final OpenAction INSTANCE = new OpenAction();

            private OpenAction() {
                super(null);
            }
        }

        public static final class CloseAction extends ReaderAction {
            public static final CloseAction INSTANCE = new CloseAction();

            private CloseAction() {
                super(null);
            }
        }

        public static final class RetryAction extends ReaderAction {
            public static final RetryAction INSTANCE = new RetryAction();

            private RetryAction() {
                super(null);
            }
        }
    }

    /**
     * In the transitions below, a WrappedState only ever holds one of the singleton states, so
     * wrapping stays one level deep. mapReaderState keeps an existing wrapper around a new state,
     * and handleDone and handleReady remove it.
     */
    public static abstract class ReaderViewState {
        private ReaderViewState() {
        }

        public ReaderViewState(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final class IdleState extends ReaderViewState {
            public static final IdleState INSTANCE = new IdleState();

            private IdleState() {
                super(null);
            }
        }

        public static final class WrappedState extends ReaderViewState {
            private final ReaderViewState state;

            public WrappedState(ReaderViewState readerViewState) {
                super(null);
                this.state = readerViewState;
            }

            public final ReaderViewState getState() {
                return this.state;
            }
        }

        public static final class DismissedState extends ReaderViewState {
            public static final DismissedState INSTANCE = new DismissedState();

            private DismissedState() {
                super(null);
            }
        }

        public static final class BlockedState extends ReaderViewState {
            public static final BlockedState INSTANCE = new BlockedState();

            private BlockedState() {
                super(null);
            }
        }

        public static final class WaitingState extends ReaderViewState {
            public static final WaitingState INSTANCE = new WaitingState();

            private WaitingState() {
                super(null);
            }
        }

        public static final class HiddenState extends ReaderViewState {
            public static final HiddenState INSTANCE = new HiddenState();

            private HiddenState() {
                super(null);
            }
        }
    }

    public ReaderViewModel() {
        // Field initializers have already run before this body, so readerListener is set when it
        // is registered.
        this.reader.getState().addObserver(this.readerListener);
    }

    /**
     * Static accessor the anonymous listener uses to reach the private actions field.
     */
    public static final MutableState getActions(ReaderViewModel readerViewModel) {
        return readerViewModel.actions;
    }

    public final LiveData<ReaderViewState> getViewState() {
        return this.viewStateLive;
    }

    public final LiveData<PaymentFlowEvents.PaymentFlowState> getReaderState() {
        return this.stateLive;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Unregisters the listener, so later flow changes no longer update this cleared view
        // model.
        this.reader.getState().removeObserver(this.readerListener);
    }

    public final void dispatch(PaymentFlowEvents.FlowEvent flowEvent) {
        // Passes events straight to the flow and does not touch the view state itself.
        this.reader.dispatch(flowEvent);
    }

    public final void handleAction(ReaderAction readerAction) {
        MutableState<ReaderViewState> mutableState;
        Function1<ReaderViewState, ReaderViewState> function1;
        // OpenAction maps to handleStart, CloseAction to handleDone and RetryAction to
        // handleReady; any other value, including null, returns without updating the state.
        if (Intrinsics.areEqual(readerAction, ReaderAction.OpenAction.INSTANCE)) {
            mutableState = this.actions;
            function1 = new StartReducer();
        } else if (Intrinsics.areEqual(readerAction, ReaderAction.CloseAction.INSTANCE)) {
            mutableState = this.actions;
            function1 = new DoneReducer();
        } else if (!Intrinsics.areEqual(readerAction, ReaderAction.RetryAction.INSTANCE)) {
            return;
        } else {
            mutableState = this.actions;
            function1 = new ReadyReducer();
        }
        // The chosen handler computes the next state from whatever view state update hands it.
        mutableState.update(function1);
    }

    /**
     * Inner class, so it can call the private handlers of the enclosing view model.
     */
    private final class StartReducer extends Lambda<ReaderViewState> implements Function1<ReaderViewState, ReaderViewState> {
        public StartReducer() {
            super(1);
        }

        @Override
        public final ReaderViewState invoke(ReaderViewState readerViewState) {
            ReaderViewState handleStart;
            handleStart = ReaderViewModel.this.handleStart(readerViewState);
            return handleStart;
        }
    }

    private final class DoneReducer extends Lambda<ReaderViewState> implements Function1<ReaderViewState, ReaderViewState> {
        public DoneReducer() {
            super(1);
        }

        @Override
        public final ReaderViewState invoke(ReaderViewState readerViewState) {
            ReaderViewState handleDone;
            handleDone = ReaderViewModel.this.handleDone(readerViewState);
            return handleDone;
        }
    }

    private final class ReadyReducer extends Lambda<ReaderViewState> implements Function1<ReaderViewState, ReaderViewState> {
        public ReadyReducer() {
            super(1);
        }

        @Override
        public final ReaderViewState invoke(ReaderViewState readerViewState) {
            ReaderViewState handleReady;
            handleReady = ReaderViewModel.this.handleReady(readerViewState);
            return handleReady;
        }
    }

    /**
     * Unlike the private reducers, this one is static and carries its view model and the flow
     * state captured when the listener fired.
     */
    public static final class ReaderStateUpdate extends Lambda<ReaderViewState> implements Function1<ReaderViewState, ReaderViewState> {
        public final PaymentFlowEvents.PaymentFlowState state;
        public final ReaderViewModel viewModel;

        public ReaderStateUpdate(ReaderViewModel readerViewModel, PaymentFlowEvents.PaymentFlowState paymentFlowState) {
            super(1);
            this.viewModel = readerViewModel;
            this.state = paymentFlowState;
        }

        @Override
        public final ReaderViewState invoke(ReaderViewState readerViewState) {
            ReaderViewState mapReaderState;
            mapReaderState = this.viewModel.mapReaderState(readerViewState, this.state);
            return mapReaderState;
        }
    }

    /**
     * Open transitions: Idle stays Idle, Waiting becomes Hidden, Blocked becomes
     * WrappedState(Blocked), and WrappedState and Hidden are kept as they are. The exception
     * branch is reached only by a value outside the six nested variants, such as null.
     */
    private final ReaderViewState handleStart(ReaderViewState readerViewState) {
        ReaderViewState readerViewState2;
        if (Intrinsics.areEqual(readerViewState, ReaderViewState.IdleState.INSTANCE)) {
            readerViewState2 = ReaderViewState.IdleState.INSTANCE;
        } else if (Intrinsics.areEqual(readerViewState, ReaderViewState.WaitingState.INSTANCE)) {
            readerViewState2 = ReaderViewState.HiddenState.INSTANCE;
        } else if (Intrinsics.areEqual(readerViewState, ReaderViewState.DismissedState.INSTANCE)) {
            // A dismissed reader cancels the running flow and goes back to idle
            this.reader.dispatch(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
            readerViewState2 = ReaderViewState.IdleState.INSTANCE;
        } else if (Intrinsics.areEqual(readerViewState, ReaderViewState.BlockedState.INSTANCE)) {
            // Wrapping Blocked lets a later Close or Retry unwrap back to Blocked; Retry also
            // dispatches a CancelEvent on the way.
            readerViewState2 = new ReaderViewState.WrappedState(readerViewState);
        } else if (!(readerViewState instanceof ReaderViewState.WrappedState) && !Intrinsics.areEqual(readerViewState, ReaderViewState.HiddenState.INSTANCE)) {
            throw new NoWhenBranchMatchedException();
        } else {
            readerViewState2 = readerViewState;
        }
        return readerViewState2;
    }

    /**
     * Retry only acts on a wrapper. WrappedState(Waiting) becomes Hidden without touching the
     * flow, and WrappedState(Idle) unwraps to Idle. Any other wrapped state unwraps after a
     * CancelEvent is dispatched, for example WrappedState(Blocked) yields Blocked. Unwrapped
     * states pass through unchanged.
     */
    private final ReaderViewState handleReady(ReaderViewState readerViewState) {
        if (readerViewState instanceof ReaderViewState.WrappedState) {
            ReaderViewState.WrappedState wrappedState = (ReaderViewState.WrappedState) readerViewState;
            if (wrappedState.getState() instanceof ReaderViewState.WaitingState) {
                return ReaderViewState.HiddenState.INSTANCE;
            }
            if (!Intrinsics.areEqual(wrappedState.getState(), ReaderViewState.IdleState.INSTANCE)) {
                this.reader.dispatch(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
            }
            return wrappedState.getState();
        }
        return readerViewState;
    }

    /**
     * Close removes one wrapper without dispatching anything, so WrappedState(Blocked) becomes
     * Blocked; unwrapped states are returned as they are.
     */
    private final ReaderViewState handleDone(ReaderViewState readerViewState) {
        return readerViewState instanceof ReaderViewState.WrappedState ? ((ReaderViewState.WrappedState) readerViewState).getState() : readerViewState;
    }

    /**
     * Starting and Authorizing keep the current state, wrapper included. Every other flow state
     * picks a singleton, which is wrapped again below if the current state was wrapped.
     */
    private final ReaderViewState mapReaderState(ReaderViewState readerViewState, PaymentFlowEvents.PaymentFlowState paymentFlowState) {
        ReaderViewState readerViewState2;
        if ((paymentFlowState instanceof PaymentFlowEvents.PaymentFlowState.Starting) || (paymentFlowState instanceof PaymentFlowEvents.PaymentFlowState.Authorizing)) {
            return readerViewState;
        }
        if (paymentFlowState instanceof PaymentFlowEvents.PaymentFlowState.Canceling) {
            readerViewState2 = ReaderViewState.DismissedState.INSTANCE;
        } else if ((paymentFlowState instanceof PaymentFlowEvents.PaymentFlowState.ReaderFailed) || (paymentFlowState instanceof PaymentFlowEvents.PaymentFlowState.RequireSignatureState) || ((paymentFlowState instanceof PaymentFlowEvents.PaymentFlowState.PinEntranceState) && ((PaymentFlowEvents.PaymentFlowState.PinEntranceState) paymentFlowState).getStatus().getModel() == MirivoModel.MirivoTouchV1)) {
            readerViewState2 = ReaderViewState.BlockedState.INSTANCE;
        } else if (paymentFlowState instanceof PaymentFlowEvents.PaymentFlowState.PresentCardState) {
            // Retrying blocks for MirivoTouchV1 and dismisses for other models.
            readerViewState2 = ((PaymentFlowEvents.PaymentFlowState.PresentCardState) paymentFlowState).getStatus().getModel() == MirivoModel.MirivoTouchV1 ? ReaderViewState.BlockedState.INSTANCE : ReaderViewState.DismissedState.INSTANCE;
        } else if (paymentFlowState instanceof PaymentFlowEvents.PaymentFlowState.PaymentAppsListState) {
            readerViewState2 = ReaderViewState.DismissedState.INSTANCE;
        } else if ((paymentFlowState instanceof PaymentFlowEvents.PaymentFlowState.Completed) || (paymentFlowState instanceof PaymentFlowEvents.PaymentFlowState.UpdateFailed)) {
            // Example: from WrappedState(Blocked), a Completed flow state yields
            // WrappedState(Waiting), which a later Retry turns into Hidden.
            readerViewState2 = ReaderViewState.WaitingState.INSTANCE;
        } else {
            // A flow state not named above maps to Dismissed if it is an ApprovedAction and to
            // Idle otherwise.
            readerViewState2 = paymentFlowState instanceof PaymentFlowEvents.ApprovedAction ? ReaderViewState.DismissedState.INSTANCE : ReaderViewState.IdleState.INSTANCE;
        }
        // Idle is returned without a wrapper even when the current state is wrapped, so
        // WrappedState(Blocked) followed by a flow state that maps to Idle becomes plain Idle.
        if (Intrinsics.areEqual(readerViewState2, ReaderViewState.IdleState.INSTANCE)) {
            return readerViewState2;
        }
        // Keep the wrapping of the current state around the new one
        return readerViewState instanceof ReaderViewState.WrappedState ? new ReaderViewState.WrappedState(readerViewState2) : readerViewState2;
    }
}
