package app.modelpicker;

import app.cardreader.ReaderStore;
import app.reader2.ReaderSession2;
import app.state2.MutableState;
import app.state2.ValueListener;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import threads.Scheduler;

/**
 * The saved-reader list of the pairing screens. Once started it waits for the reader requirements
 * (ReaderStore: Bluetooth and location), then follows the saved readers of the reader session.
 * Forgetting a reader is handed to the session. Actions are reduced one at a time on the
 * scheduler.
 */
public final class DirectReaderConnector implements ReaderListStore {
    private final Scheduler scheduler;
    private final ReaderStore requirements;
    private final ReaderSession2 session;
    private final MutableState<ReaderListState> state;
    private ReaderListState current;

    private final ValueListener<ReaderStore.State> requirementsListener = value -> {
        if (value instanceof ReaderStore.State.LoadedState) {
            dispatch(new ReaderListAction.LoadAction.RequirementsDeniedAction(((ReaderStore.State.LoadedState) value).getItems()));
        } else if (value instanceof ReaderStore.State.EmptyState) {
            dispatch(ReaderListAction.LoadAction.RequirementsGrantedAction.INSTANCE);
        }
    };

    private final ValueListener<ReaderSession2.ReaderState> readersListener = value -> {
        if (value instanceof ReaderSession2.ReaderState.HasReaders) {
            dispatch(new ReaderListAction.LoadAction.ReadersAction(((ReaderSession2.ReaderState.HasReaders) value).getReaders()));
        } else if (value instanceof ReaderSession2.ReaderState.Empty) {
            dispatch(ReaderListAction.LoadAction.EmptyAction.INSTANCE);
        } else if (value instanceof ReaderSession2.ReaderState.NoUserProfile) {
            dispatch(ReaderListAction.LoadAction.NoUserConfigAction.INSTANCE);
        } else {
            dispatch(ReaderListAction.LoadAction.LoadingAction.INSTANCE);
        }
    };

    public DirectReaderConnector(Scheduler scheduler, ReaderStore requirements, ReaderSession2 session, ReaderListState initialState) {
        this.scheduler = scheduler;
        this.requirements = requirements;
        this.session = session;
        this.current = initialState;
        this.state = MutableState.Companion.create(initialState, null);
    }

    /**
     * Bit 8 of mask starts the list in InitialState.
     */
    public DirectReaderConnector(Scheduler scheduler, ReaderStore requirements, ReaderSession2 session, ReaderListState initialState, int mask, DefaultConstructorMarker marker) {
        this(scheduler, requirements, session, (mask & 8) != 0 ? ReaderListState.InitialState.INSTANCE : initialState);
    }

    @Override
    public MutableState<ReaderListState> getState() {
        return this.state;
    }

    @Override
    public void dispatch(ReaderListAction action) {
        this.scheduler.postImmediately(() -> {
            apply(action);
            return Unit.INSTANCE;
        });
    }

    private void apply(ReaderListAction action) {
        ReaderListState old = this.current;
        ReaderListState next = reduce(old, action);
        if (next == old) {
            return;
        }
        this.current = next;
        if (action instanceof ReaderListAction.StartAction) {
            this.requirements.getState().subscribe(this.requirementsListener, this.scheduler);
        } else if (action instanceof ReaderListAction.StopAction) {
            this.requirements.getState().removeObserver(this.requirementsListener);
            this.session.getState().removeObserver(this.readersListener);
        } else if (action instanceof ReaderListAction.LoadAction.RequirementsGrantedAction) {
            this.session.getState().subscribe(this.readersListener, this.scheduler);
        } else if (action instanceof ReaderListAction.LoadAction.RequirementsDeniedAction) {
            this.session.getState().removeObserver(this.readersListener);
        } else if (action instanceof ReaderListAction.ForgetAction) {
            this.session.dispatch(new ReaderSession2.ReaderAction.Forget(((ReaderListAction.ForgetAction) action).getAddress()));
        }
        this.state.update(value -> next);
    }

    private static ReaderListState reduce(ReaderListState state, ReaderListAction action) {
        boolean started = !(state instanceof ReaderListState.InitialState);
        if (action instanceof ReaderListAction.StartAction) {
            return started ? state : ReaderListState.CheckingRequirementsState.INSTANCE;
        }
        if (!started) {
            return state;
        }
        if (action instanceof ReaderListAction.StopAction) {
            return ReaderListState.InitialState.INSTANCE;
        }
        if (action instanceof ReaderListAction.LoadAction.RequirementsDeniedAction) {
            return new ReaderListState.RequirementsDeniedState(((ReaderListAction.LoadAction.RequirementsDeniedAction) action).getRequirements());
        }
        if (action instanceof ReaderListAction.LoadAction.RequirementsGrantedAction) {
            return state instanceof ReaderListState.CheckingRequirementsState || state instanceof ReaderListState.RequirementsDeniedState
                    ? ReaderListState.LoadingState.INSTANCE : state;
        }
        if (state instanceof ReaderListState.CheckingRequirementsState || state instanceof ReaderListState.RequirementsDeniedState) {
            // Reader updates are not shown while the requirements are not met.
            return state;
        }
        if (action instanceof ReaderListAction.LoadAction.ReadersAction) {
            ReaderListAction.LoadAction.ReadersAction readers = (ReaderListAction.LoadAction.ReadersAction) action;
            return readers.getReaders().isEmpty() ? ReaderListState.EmptyState.INSTANCE : new ReaderListState.ReadersState(readers.getReaders());
        }
        if (action instanceof ReaderListAction.LoadAction.EmptyAction) {
            return ReaderListState.EmptyState.INSTANCE;
        }
        if (action instanceof ReaderListAction.LoadAction.LoadingAction) {
            return state instanceof ReaderListState.ForgettingState ? state : ReaderListState.LoadingState.INSTANCE;
        }
        if (action instanceof ReaderListAction.LoadAction.NoUserConfigAction) {
            return new ReaderListState.FailedState(ReaderListFailure.NotAuthenticated);
        }
        if (action instanceof ReaderListAction.ForgetAction && state instanceof ReaderListState.ReadersState) {
            return new ReaderListState.ForgettingState(((ReaderListAction.ForgetAction) action).getAddress(), ((ReaderListState.ReadersState) state).getReaders());
        }
        return state;
    }
}
