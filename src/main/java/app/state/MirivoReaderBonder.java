/*
 * Callers drive the bonding flow through onAction, which posts a ReaderActionEvent to the
 * dispatcher, and watch its progress through getState. Every action reaches reduce through
 * stateMachine.update, and reduce only computes the next BonderState. Side effects happen in
 * mutate, which the mutator set up in the constructor calls with each old and new state. These
 * effects are the bonding thread, the subscription and Reset or Reconnect commands on the reader,
 * and the Save sent to the sink. The blocking bond call and the reader's state changes return as
 * further actions through applyAction. The flow must start with a Start action; most other actions
 * that reach a state which does not expect them throw InvalidTransitionException.
 */
package app.state;

import app.bluetooth.BluetoothService;
import app.bluetooth.BondResult;
import app.bluetooth.ServiceLister;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import logging.Logger;
import app.modelpicker.ReaderBonder;
import app.reader2.SchedulerFactory;
import app.reader2.ReaderSession2;
import app.reader2.ReconnectCommand;
import app.reader2.ResetCommand;
import app.state2.MutableState;
import app.state2.ValueListener;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import threads.Scheduler;
import threads.ThreadFactory;
import threads.ThreadFactory.ThreadFactoryDefaults;

import java.util.concurrent.TimeUnit;

/**
 * Bonds a Mirivo reader over Bluetooth and reads its info through a reducer state machine:
 * Initial, Bonding, Connecting, FetchingInfo, then Done or Failed. Side effects run in mutate, and
 * callers see only the coarser BondingState.
 */
public final class MirivoReaderBonder implements ReaderBonder {

    /**
     * Internal state. The mutator passed to create forwards each old and new pair to mutate, so
     * every side effect is tied to a transition computed by reduce.
     */
    private final MutableState<BonderState> stateMachine;
    /**
     * Public, coarser state. It is only rewritten at the end of mutate through toReaderState.
     */
    private final MutableState<ReaderBonder.BondingState> state;
    /**
     * Turns reader state changes into actions. It is subscribed when Connecting is entered and
     * removed when the flow leaves Connecting or FetchingInfo for a state that holds no reader.
     */
    private final ValueListener<ReaderState> eventListener;
    /**
     * Performs the blocking bond call from bond, on the thread that mutate starts.
     */
    private final BluetoothService bondingService;
    /**
     * Receives the Save action once the flow reaches Done.
     */
    private final ReaderSession2 sink;
    /**
     * Used both to post caller actions and as the scheduler the reader state subscription is
     * registered with.
     */
    private final Scheduler dispatcher;
    /**
     * Creates the separate thread that runs the blocking bond call, so the 15 second wait never
     * runs inside mutate.
     */
    private final ThreadFactory threadFactory;

    /**
     * Starts in InitialState for the given device and tag, with the default scheduler and thread
     * factory.
     */
    public MirivoReaderBonder(BluetoothService bondingService, ServiceLister device, String tag, ReaderSession2 sink) {
        this(bondingService, sink, SchedulerFactory.create(Scheduler.INSTANCE), new BonderState.InitialState(device, tag), ThreadFactory.DEFAULT);
    }

    /**
     * Any BonderState can be given as the starting point. A DoneState or FailedState start ignores
     * every action.
     */
    public MirivoReaderBonder(BluetoothService bondingService, ReaderSession2 sink, Scheduler dispatcher, BonderState initialState, ThreadFactory threadFactory) {
        MutableState.Companion companion = MutableState.Companion;
        // Starts at Finalizing, which is also what toReaderState returns for InitialState. Callers
        // therefore see the same value before and after the first publish from Initial.
        this.state = MutableState.Companion.create$default(companion, ReaderBonder.BondingState.Finalizing.INSTANCE, null, 2, null);
        // UnknownState maps to Connected and NotConfiguredState to ReaderInfo carrying that
        // reader's info. DisconnectedState and InvalidState both map to ConnectionFailed, and any
        // other reader state is ignored.
        this.eventListener = new ValueListener<ReaderState>() {
            @Override
            public void onChanged(ReaderState newState) {
                if (newState instanceof TerminalState.BaseState.UnknownState) {
                    MirivoReaderBonder.this.applyAction(BonderAction.ConnectedAction.INSTANCE);
                } else if (newState instanceof TerminalState.BaseState.NotConfiguredState) {
                    MirivoReaderBonder.this.applyAction(new BonderAction.ReaderInfoAction(((TerminalState.BaseState.NotConfiguredState) newState).getReader()));
                } else if (newState instanceof TerminalState.BaseState.DisconnectedState || newState instanceof TerminalState.BaseState.InvalidState) {
                    MirivoReaderBonder.this.applyAction(BonderAction.ConnectionFailedAction.INSTANCE);
                }
            }
        };
        this.bondingService = bondingService;
        this.sink = sink;
        this.dispatcher = dispatcher;
        this.threadFactory = threadFactory;

        // Created after the other fields are assigned. The mutator holds this object and forwards
        // to mutate, which reads them.
        this.stateMachine = companion.create(
                initialState,
                new MirivoReaderBonderMutator(this)
        );
    }


    // Hands the action to the reducer of the current state.
    public final BonderState reduce(BonderState state, BonderAction action) {

        // Each branch delegates to the reducer for one of the six nested state types.
        if (state instanceof BonderState.InitialState) {
            return this.reduceInitial((BonderState.InitialState) state, action);
        } else if (state instanceof BonderState.BondingState) {
            return this.reduceBonding((BonderState.BondingState) state, action);
        } else if (state instanceof BonderState.ConnectingState) {
            return this.reduceConnecting((BonderState.ConnectingState) state, action);
        } else if (state instanceof BonderState.FetchingInfoState) {
            return this.reduceFetchingInfo((BonderState.FetchingInfoState) state, action);
        } else if (state instanceof BonderState.FailedState) {
            return this.reduceFailed((BonderState.FailedState) state, action);
        } else if (state instanceof BonderState.DoneState) {
            return this.reduceDone((BonderState.DoneState) state, action);
        } else {
            throw new NoWhenBranchMatchedException();
        }

    }

    /**
     * Applies the action synchronously inside stateMachine.update. It is called from the bonding
     * thread, from the reader listener and from PostActionStep. An invalid transition throws from
     * reduce inside this update.
     */
    private final void applyAction(BonderAction action) {
        this.stateMachine.update(new ReduceStep(action));
    }

    /**
     * Blocks for up to 15 seconds. If Stop arrives while this waits, the state is already Failed,
     * and reduceFailed drops the late BondingResultAction.
     */
    private final void bond(ServiceLister device) {
        BondResult result = this.bondingService.bond(device, 15L, TimeUnit.SECONDS);
        this.applyAction(new BonderAction.BondingResultAction(result));
    }

    /**
     * Defers caller actions to the dispatcher instead of reducing them on the caller's thread.
     */
    private final void postAction(BonderAction action) {
        this.dispatcher.postImmediately(new PostActionStep(action));
    }

    /**
     * Stop leads to Failed(Cancelled), a Failed bond result to Failed(Failed), and any other
     * result to Connecting. A Start, or any other action, throws.
     */
    private final BonderState reduceBonding(BonderState.BondingState state, BonderAction action) {
        // A ReaderActionEvent that is not Stop, such as a second Start, skips this return and
        // reaches the throw at the end of the method.
        if (action instanceof BonderAction.ReaderActionEvent) {
            if (((BonderAction.ReaderActionEvent) action).getReader() instanceof ReaderBonder.BondingAction.Stop) {
                return new BonderState.FailedState(ReaderBonder.BondingError.Cancelled);
            }
        } else {
            if (!(action instanceof BonderAction.BondingResultAction)) {
                throw new InvalidTransitionException(state, action);
            }

            // Only BondResult.Failed is compared, so every other result value proceeds to the
            // connecting step.
            if (((BonderAction.BondingResultAction) action).getReader() == BondResult.Failed) {
                return new BonderState.FailedState(ReaderBonder.BondingError.Failed);
            }

            // This is the reader object that mutate subscribes to and sends Reset to when
            // Connecting is entered. The same instance is carried through FetchingInfo into Done.
            TerminalState reader = new StateReducer(
                    state.getDevice(),
                    state.getTag(),
                    null,
                    null,
                    null,
                    28,
                    null
            );
            // The device's name, not the tag held by BondingState, becomes the tag from here on.
            // Done and the Save action therefore receive the device name.
            return new BonderState.ConnectingState(state.getDevice().getName(), reader);
        }
        throw new InvalidTransitionException(state, action);
    }

    /**
     * Stop leads to Failed(Cancelled) and ConnectionFailed to Failed(TransportError). ReaderInfo
     * goes straight to Done, and Connected leads to FetchingInfo. Anything else throws.
     */
    private final BonderState reduceConnecting(BonderState.ConnectingState state, BonderAction action) {
        if (action instanceof BonderAction.ReaderActionEvent) {
            if (((BonderAction.ReaderActionEvent) action).getReader() instanceof ReaderBonder.BondingAction.Stop) {
                return new BonderState.FailedState(ReaderBonder.BondingError.Cancelled);
            }
        } else if (action instanceof BonderAction.ConnectionFailedAction) {
            return new BonderState.FailedState(ReaderBonder.BondingError.TransportError);
        } else if (action instanceof BonderAction.ReaderInfoAction) {
            // The V1 driver identifies the reader as soon as its link is up (NotConfiguredState).
            return new BonderState.DoneState(state.getTag(), state.getReader(), ((BonderAction.ReaderInfoAction) action).getReader());
        } else {
            // Connected means the reader reported UnknownState, so its info still has to be
            // fetched.
            if (action instanceof BonderAction.ConnectedAction) {
                // Passes on the same reader. Both states are ReaderHolders, so mutate keeps the
                // listener attached across this step.
                return new BonderState.FetchingInfoState(state.getTag(), state.getReader());
            }
        }
        throw new InvalidTransitionException(state, action);
    }

    /**
     * Terminal: every action, including Start, leaves the state unchanged.
     */
    private final BonderState reduceDone(BonderState.DoneState state, BonderAction action) {
        return state;
    }

    /**
     * Terminal like Done. Late bond results and reader events after a failure or cancel are
     * silently absorbed.
     */
    private final BonderState reduceFailed(BonderState.FailedState state, BonderAction action) {
        return state;
    }

    /**
     * Stop leads to Failed(Cancelled), ReaderInfo to Done and ConnectionFailed to
     * Failed(TransportError). A repeated Connected, or anything else, throws.
     */
    private final BonderState reduceFetchingInfo(BonderState.FetchingInfoState state, BonderAction action) {
        if (action instanceof BonderAction.ReaderActionEvent) {
            if (((BonderAction.ReaderActionEvent) action).getReader() instanceof ReaderBonder.BondingAction.Stop) {
                return new BonderState.FailedState(ReaderBonder.BondingError.Cancelled);
            }
        } else if (action instanceof BonderAction.ReaderInfoAction) {
            return new BonderState.DoneState(state.getTag(), state.getReader(), ((BonderAction.ReaderInfoAction) action).getReader());
        } else if (action instanceof BonderAction.ConnectionFailedAction) {
            return new BonderState.FailedState(ReaderBonder.BondingError.TransportError);
        }
        throw new InvalidTransitionException(state, action);
    }

    /**
     * Only caller actions are accepted. Start begins bonding, and Stop ends in Failed(Cancelled)
     * without touching Bluetooth.
     */
    private final BonderState reduceInitial(BonderState.InitialState state, BonderAction action) {

        if (!(action instanceof BonderAction.ReaderActionEvent)) {
            throw new InvalidTransitionException(state, action);
        }

        ReaderBonder.BondingAction reader = ((BonderAction.ReaderActionEvent) action).getReader();

        if (reader instanceof ReaderBonder.BondingAction.Start) {
            return new BonderState.BondingState(state.getDevice(), state.getTag());
        } else if (reader instanceof ReaderBonder.BondingAction.Stop) {
            return new BonderState.FailedState(ReaderBonder.BondingError.Cancelled);
        } else {
            throw new InvalidTransitionException(state, action);
        }
    }

    /**
     * The three in-progress states all map to ConfirmCodeOnReader, so callers cannot tell bonding,
     * connecting and fetching apart. Done carries the tag and info, and Failed carries the reason.
     */
    private final ReaderBonder.BondingState toReaderState(BonderState state) {
        if (state instanceof BonderState.InitialState) {
            return ReaderBonder.BondingState.Finalizing.INSTANCE;
        } else if ((state instanceof BonderState.BondingState)  || (state instanceof BonderState.ConnectingState)  || (state instanceof BonderState.FetchingInfoState)) {
            return ReaderBonder.BondingState.ConfirmCodeOnReader.INSTANCE;
        } else if (state instanceof BonderState.DoneState) {
            BonderState.DoneState done = (BonderState.DoneState) state;
            return (ReaderBonder.BondingState) (new ReaderBonder.BondingState.Done(done.getTag(), done.getInfo()));
        } else if (state instanceof BonderState.FailedState) {
            ReaderBonder.BondingError reason = ((BonderState.FailedState) state).getReason();
            return new ReaderBonder.BondingState.Failed(reason);
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public void onAction(ReaderBonder.BondingAction action) {
        // Posted rather than applied inline, so caller actions are reduced from the dispatcher.
        this.postAction(new BonderAction.ReaderActionEvent(action));
    }

    @Override
    public MutableState<ReaderBonder.BondingState> getState() {
        // Returns the live state object, which callers observe for updates.
        return state;
    }

    // Runs the side effects of entering or leaving a state, then publishes the mapped bonding state.
    public final void mutate(BonderState oldState, BonderState newState) {

        // Each block fires only when the new state's type differs from the old one. For example,
        // Bonding to Connecting runs the Connecting block once. Entering Bonding starts a thread
        // named "reader-bonder-" plus the device name, and that thread runs bond.
        if (!(oldState instanceof BonderState.BondingState) && newState instanceof BonderState.BondingState) {
            ThreadFactoryDefaults.newThreadDefault(
                    this.threadFactory, Intrinsics.stringPlus("reader-bonder-", ((BonderState.BondingState)newState).getDevice().getName()),
                    false,
                    new StartBondingTask((BonderState.BondingState) newState),
                    2, (Object)null)
                    .start();

        }

        // The listener is subscribed before Reset is dispatched, so state changes caused by the
        // reset reach it.
        if (!(oldState instanceof BonderState.ConnectingState) && newState instanceof BonderState.ConnectingState) {
            BonderState.ConnectingState state = (BonderState.ConnectingState)newState;
            state.getReader().getState().subscribe(this.eventListener, this.dispatcher);
            state.getReader().dispatch(ResetCommand.INSTANCE);
        }

        // The reader is already subscribed from Connecting, so only the Reconnect command is
        // needed here.
        if (!(oldState instanceof BonderState.FetchingInfoState) && newState instanceof BonderState.FetchingInfoState) {
            ((BonderState.FetchingInfoState) newState).getReader().dispatch(ReconnectCommand.INSTANCE);
        }

        // The tag, the info and the reader are handed to the sink exactly once, on entry to Done.
        if (!(oldState instanceof BonderState.DoneState) && newState instanceof BonderState.DoneState) {
            BonderState.DoneState done = (BonderState.DoneState) newState;
            this.sink.dispatch(new ReaderSession2.ReaderAction.Save(done.getTag(), done.getInfo(), done.getReader2()));
        }

        // Connecting to FetchingInfo keeps the subscription. Leaving either one for Done or Failed
        // removes it, so later reader states no longer produce actions.
        if (oldState instanceof ReaderHolder && !(newState instanceof ReaderHolder)) {
            ((ReaderHolder)oldState).getReader().getState().removeObserver((ValueListener)this.eventListener);
        }

        // Published last, so observers see the new public state only after the side effects above
        // have been started.
        this.getState().update((Function1) (new MapStateStep(newState)));
    }

    /**
     * Lets mutate unsubscribe from the reader without knowing whether Connecting or FetchingInfo
     * held it.
     */
    public interface ReaderHolder {
        TerminalState getReader();
    }

    /**
     * Immutable per-step data. toString feeds the debug log in ReduceStep and the
     * InvalidTransitionException message.
     */
    public abstract static class BonderState {

        private BonderState() {
        }

        public BonderState(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Holds the device and tag given to the constructor until Start arrives.
         */
        public final static class InitialState extends BonderState {
            private final ServiceLister device;
            private final String tag;

            public InitialState(ServiceLister device, String tag) {
                this.device = device;
                this.tag = tag;
            }

            public final String getTag() {
                return this.tag;
            }

            public final ServiceLister getDevice() {
                return this.device;
            }

            @Override
            public String toString() {
                return "Initial(" + this.device.getName() + ")";
            }
        }

        public final static class BondingState extends BonderState {
            private final ServiceLister device;
            private final String tag;

            public BondingState(ServiceLister device, String tag) {
                this.device = device;
                this.tag = tag;
            }

            public final String getTag() {
                return this.tag;
            }

            public final ServiceLister getDevice() {
                return this.device;
            }

            @Override
            public String toString() {
                return "Bonding(" + this.device.getName() + ")";
            }
        }

        /**
         * Its tag is the device name set in reduceBonding.
         */
        public final static class ConnectingState extends BonderState implements ReaderHolder {
            private final TerminalState reader;
            private final String tag;

            public ConnectingState(String tag, TerminalState reader) {
                this.tag = tag;
                this.reader = reader;
            }

            @Override
            public TerminalState getReader() {
                return this.reader;
            }

            public final String getTag() {
                return this.tag;
            }

            @Override
            public String toString() {
                return "Connecting(" + this.tag + ")";
            }
        }

        public final static class FetchingInfoState extends BonderState implements ReaderHolder {
            private final TerminalState reader;
            private final String tag;

            public FetchingInfoState(String tag, TerminalState reader) {
                this.tag = tag;
                this.reader = reader;
            }

            @Override
            public TerminalState getReader() {
                return this.reader;
            }

            public final String getTag() {
                return this.tag;
            }

            @Override
            public String toString() {
                return "FetchingInfo(" + this.tag + ")";
            }
        }

        /**
         * getReader2 returns the reader that is passed to the sink's Save action.
         */
        public final static class DoneState extends BonderState {
            private final CardReaderInfo info;
            private final StatefulReader reader;
            private final String tag;

            public DoneState(String tag, StatefulReader reader, CardReaderInfo info) {
                this.tag = tag;
                this.reader = reader;
                this.info = info;
            }

            public final CardReaderInfo getInfo() {
                return this.info;
            }

            public final StatefulReader getReader2() {
                return this.reader;
            }

            public final String getTag() {
                return this.tag;
            }

            @Override
            public String toString() {
                return "Done(" + this.tag + ")";
            }
        }

        /**
         * The reason is Cancelled, Failed or TransportError, depending on the reducer that
         * produced it.
         */
        public final static class FailedState extends BonderState {
            private final ReaderBonder.BondingError reason;

            public FailedState(ReaderBonder.BondingError reason) {
                this.reason = reason;
            }

            public final ReaderBonder.BondingError getReason() {
                return this.reason;
            }

            @Override
            public String toString() {
                return "Failed(" + this.reason + ")";
            }
        }
    }

    /**
     * ReaderActionEvent comes from onAction and BondingResultAction from bond. ReaderInfoAction,
     * ConnectedAction and ConnectionFailedAction come from eventListener.
     */
    public abstract static class BonderAction {
        private BonderAction() {
        }

        public BonderAction(DefaultConstructorMarker marker) {
            this();
        }

        public final static class ReaderActionEvent extends BonderAction {
            private final ReaderBonder.BondingAction readerAction;

            public ReaderActionEvent(ReaderBonder.BondingAction readerAction) {
                super((DefaultConstructorMarker) null);
                this.readerAction = readerAction;
            }

            public final ReaderBonder.BondingAction getReader() {
                return this.readerAction;
            }

            @Override
            public String toString() {
                return "ReaderAction[" + this.readerAction + "]";
            }
        }

        public final static class BondingResultAction extends BonderAction {
            private final BondResult result;

            public BondingResultAction(BondResult result) {
                super((DefaultConstructorMarker) null);
                this.result = result;
            }

            /**
             * Returns the bond result, which reduceBonding compares with BondResult.Failed.
             */
            public final BondResult getReader() {
                return this.result;
            }

            @Override
            public String toString() {
                return "BondingResult[" + this.result + "]";
            }
        }

        public final static class ReaderInfoAction extends BonderAction {
            private final CardReaderInfo info;

            public ReaderInfoAction(CardReaderInfo info) {
                super(null);
                this.info = info;
            }

            /**
             * Returns the reader info that becomes the DoneState's info.
             */
            public final CardReaderInfo getReader() {
                return this.info;
            }

            @Override
            public String toString() {
                return "ReaderInfo[" + this.info.getName() + "]";
            }
        }

        /**
         * Single shared instance; the reducers match it with instanceof.
         */
        public final static class ConnectionFailedAction extends BonderAction {
            public static final BonderAction.ConnectionFailedAction INSTANCE;

            private ConnectionFailedAction() {
            }

            @Override
            public String toString() {
                return "ConnectionFailed";
            }

            static {
                BonderAction.ConnectionFailedAction instance = new BonderAction.ConnectionFailedAction();
                INSTANCE = instance;
            }
        }

        /**
         * Single shared instance, produced when the reader reports UnknownState.
         */
        public final static class ConnectedAction extends BonderAction {
            public static final BonderAction.ConnectedAction INSTANCE;

            private ConnectedAction() {
            }

            @Override
            public String toString() {
                return "Connected";
            }

            static {
                BonderAction.ConnectedAction instance = new BonderAction.ConnectedAction();
                INSTANCE = instance;
            }
        }
    }

    /**
     * Because this extends AssertionError, handlers that catch Exception do not catch it.
     */
    public final static class InvalidTransitionException extends AssertionError {

        public InvalidTransitionException(BonderState state, BonderAction action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Runs on the dispatcher and feeds a caller action into the reducer.
     */
    private final class PostActionStep extends Lambda implements Function0 {
        private final BonderAction action;

        PostActionStep(BonderAction action) {
            super(0);
            this.action = action;
        }

        @Override
        public Object invoke() {
            MirivoReaderBonder.this.applyAction(action);
            return Unit.INSTANCE;
        }
    }

    /**
     * Body of the bonding thread started by mutate. It uses the device captured from the
     * BondingState that was entered.
     */
    private final class StartBondingTask extends Lambda implements Function0 {
        private final BonderState.BondingState newState;

        StartBondingTask(BonderState.BondingState newState) {
            super(0);
            this.newState = newState;
        }

        @Override
        public Object invoke() {
            MirivoReaderBonder.this.bond(newState.getDevice());
            return Unit.INSTANCE;
        }
    }


    /**
     * Given to stateMachine.update. It receives the current state, reduces it with the captured
     * action and logs the transition at debug level.
     */
    private final class ReduceStep extends Lambda<BonderState> implements Function1<BonderState, BonderState> {
        private final BonderAction action;

        ReduceStep(BonderAction action) {
            super(1);
            this.action = action;
        }

        @Override
        public final BonderState invoke(BonderState s) {
            BonderState newState = MirivoReaderBonder.this.reduce(s, action);
            ((Logger) MirivoV1Provider.get(Logger.Companion)).debug("State: " + s + " -> " + newState + ". Action: " + action);
            return newState;
        }
    }

    /**
     * Ignores the previous public value and derives the new one only from the captured internal
     * state.
     */
    private final class MapStateStep extends Lambda<ReaderBonder.BondingState> implements Function1<ReaderBonder.BondingState, ReaderBonder.BondingState> {
        private final BonderState newState;

        MapStateStep(BonderState newState) {
            super(1);
            this.newState = newState;
        }

        @Override
        public ReaderBonder.BondingState invoke(ReaderBonder.BondingState s) {
            return MirivoReaderBonder.this.toReaderState(newState);
        }
    }

}
