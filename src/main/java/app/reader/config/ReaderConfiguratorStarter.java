/*
 * Watches each configured card reader and, while configuration keeps failing, repeatedly tells the
 * reader it is not configured, stopping after ten rounds. onCompleted creates one
 * ReaderStateObserver per reader tag, and onStatus stops and drops it. Each observer turns
 * reader-state and connectivity changes into Actions. It folds these through reduce into a small
 * State machine held in a MutableState, and reacts to each transition in onStateChanged by
 * scheduling or cancelling a repeating Check on the shared Scheduler.
 */
package app.reader.config;

import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.state2.MutableState;
import app.state2.ValueListener;
import kotlin.Unit;
import net.ixrino.ConnectivityMonitor;
import threads.Scheduler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class ReaderConfiguratorStarter implements ReaderCallback {
    private final ConnectivityMonitor readerManager;
    private final Scheduler scheduler;
    /**
     * Live observers keyed by reader tag. Every access happens under the lock on this, while start
     * and stop run after the lock is released.
     */
    private final Map<String, ReaderStateObserver> observers;

    public ReaderConfiguratorStarter(ConnectivityMonitor connectivityMonitor, Scheduler scheduler) {
        this.readerManager = connectivityMonitor;
        this.scheduler = scheduler;
        observers = new LinkedHashMap<>();
    }

    @Override
    public void onStatus(final String tag) {
        ReaderStateObserver observer;
        synchronized (this) {
            observer = observers.remove(tag);
        }

        if (observer != null) {
            observer.stop();
        }
    }

    @Override
    public void onCompleted(String tag, MirivoModel mirivoModel, StatefulReader reader) {
        ReaderStateObserver observer;
        synchronized (this) {
            if (observers.containsKey(tag)) {
                throw new AssertionError("Reader with tag '" + tag + "' already registered");
            }
            observer = new ReaderStateObserver(tag, reader, readerManager, scheduler);
            observers.put(tag, observer);
        }
        observer.start();
    }

    /**
     * Per-reader state machine. Waiting(count) holds before any failure or after a disconnect.
     * Active(count, error) holds after a configuration failure, while a periodic Check runs.
     * Counting(count) follows a Check that matched the failure, with the count raised by one. Idle
     * follows once the count has reached the limit, and only Reset leaves it.
     */
    public static final class ReaderStateObserver {
        private final StatefulReader stateSource;
        private final ConnectivityMonitor readerManager;
        private final Scheduler scheduler;
        /**
         * The prefix plus the reader tag; for example, tag "A" gives "ReaderConfiguratorStarterA".
         * It serves as the Scheduler tag, so cancel removes only this observer's tasks.
         */
        private final String observerTag;
        private final MutableState<State> stateMachine;
        private final ValueListener<ConnectivityMonitor.ConnectionState> readerObserver;
        private final ValueListener<ReaderState> stateObserver;

        /**
         * An Active state whose count has reached 10 turns Idle on its next Check instead of
         * counting further.
         */
        private static final int MAX_CONFIGURATION_FAILURE_COUNT = 10;
        /**
         * Seconds before the first periodic Check and between later ones. Both are 30, so checks
         * run at a steady 30 s interval.
         */
        private static final int MIN_CHECK_DELAY = 30;
        private static final int MAX_CHECK_DELAY = 30;

        public ReaderStateObserver(String tag, StatefulReader stateSource, ConnectivityMonitor readerManager, Scheduler scheduler) {
            this.stateSource = stateSource;
            this.readerManager = readerManager;
            this.scheduler = scheduler;
            observerTag = kotlin.jvm.internal.Intrinsics.stringPlus("ReaderConfiguratorStarter", tag);

            // Starts in Waiting(0). The ReaderStateMutator forwards each old and new state pair it
            // is invoked with to onStateChanged, which performs all side effects.
            stateMachine = MutableState.Companion.create(new State.Waiting(0), new ReaderStateMutator(this));

            readerObserver = new ValueListener<ConnectivityMonitor.ConnectionState>() {
                @Override
                public void onChanged(ConnectivityMonitor.ConnectionState connectionState) {
                    // Only a change to connected matters. The Check carries the transient error
                    // list, so an Active state below the limit whose error is in that list moves
                    // to Counting.
                    if (connectionState instanceof ConnectivityMonitor.ConnectionState.ConnectedState) {

                        dispatch(ReaderStateObserver.this, new Action.Check(TransientErrors.getTransientErrors()));
                    }
                }
            };

            stateObserver = new ValueListener<ReaderState>() {
                @Override
                public void onChanged(ReaderState readerState) {
                    // A configuration failure moves Waiting or Counting into Active with that
                    // error. A connected or active reader resets the machine to Waiting(0). Every
                    // other reader state counts as a disconnect and returns Active or Counting to
                    // Waiting, keeping the count.
                    if (readerState instanceof ConfigurationFailureEvent) {

                        dispatch(ReaderStateObserver.this, new Action.Connect(((ConfigurationFailureEvent) readerState).getError()));
                    } else if ((readerState instanceof ReaderState.Connected) || (readerState instanceof ReaderState.Active)) {

                        dispatch(ReaderStateObserver.this, Action.Reset.INSTANCE);
                    } else {
                        dispatch(ReaderStateObserver.this, Action.Disconnect.INSTANCE);
                    }
                }
            };
        }

        public static final boolean dispatch(ReaderStateObserver readerStateObserver, Action action) {
            return readerStateObserver.applyAction(action);
        }

        public static final void dispatchAfter(ReaderStateObserver readerStateObserver, String tag, Action action, long delay, TimeUnit timeUnit) {
            readerStateObserver.applyAndRetryAfter(tag, action, delay, timeUnit);
        }

        /**
         * Passes reduce to stateMachine.update as a one-argument function, so the next state is
         * computed from whatever state the MutableState currently holds. The result of update is
         * returned unchanged.
         */
        private boolean applyAction(final Action action) {
            final class Reducer extends kotlin.jvm.internal.Lambda<State> implements kotlin.jvm.functions.Function1<State, State> {
                public Reducer() {
                    super(1);
                }

                @Override
                public final State invoke(State state) {
                    return reduce(state, action);
                }
            }
            return stateMachine.update(new Reducer());
        }

        /**
         * Applies the action now. When delay > 0 it reschedules itself under tag every delay
         * until scheduler.cancel(tag). The retry is posted before the apply, so a cancel that the
         * apply makes also removes it. With delay <= 0 it runs exactly once.
         */
        private void applyAndRetryAfter(final String tag, final Action action, final long delay, final TimeUnit timeUnit) {

            if (delay > 0) {
                // Applies the action again after the same delay
                final class Retry extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
                    public Retry() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        run();
                        return Unit.INSTANCE;
                    }

                    public final void run() {
                        dispatchAfter(ReaderStateObserver.this, tag, action, delay, timeUnit);
                    }
                }
                scheduler.postDelayed(tag, delay, timeUnit, new Retry());
            }

            applyAction(action);
        }

        /**
         * A failure opens an attempt only from Waiting or Counting, and the count carries over:
         * for example, Counting(3) with error E gives Active(3, E). An Active state keeps its
         * first error, and Idle stays Idle.
         */
        private State reduceConnect(State state, Action.Connect action) {
            if (state instanceof State.Idle) {
                return state;
            }
            if (state instanceof State.Waiting) {
                return new State.Active(((State.Waiting) state).getCount(), action.getItem());
            }
            if (state instanceof State.Active) {
                return state;
            }
            if (state instanceof State.Counting) {
                return new State.Active(((State.Counting) state).getCount(), action.getItem());
            }
            return state;
        }

        /**
         * Drops back to Waiting while keeping the count, so failures seen across disconnects still
         * add up toward the limit. For example, Active(4, E) gives Waiting(4).
         */
        private State reduceDisconnect(State state, Action.Disconnect disconnect) {
            if (state instanceof State.Idle) {
                return state;
            }
            if (state instanceof State.Waiting) {
                return state;
            }
            if (state instanceof State.Active) {
                return new State.Waiting(((State.Active) state).getCount());
            }
            if (state instanceof State.Counting) {
                return new State.Waiting(((State.Counting) state).getCount());
            }
            return state;
        }

        /**
         * Returns Waiting(0) from every state, Idle included. This makes it the only way out of
         * Idle and the only place the count goes back to zero.
         */
        private State reduceReset(State state, Action.Reset reset) {
            return new State.Waiting(0);
        }

        /**
         * Only Active changes. At a count of 10 or more it turns Idle whatever the list holds.
         * Below that it turns into Counting(count + 1) when its error is one of the items,
         * compared by reference. It stays as it is otherwise, including when the list is empty.
         */
        private State reduceCheck(State state, Action.Check action) {
            if (state instanceof State.Idle) {
                return state;
            }

            if (state instanceof State.Waiting) {
                return state;
            }

            if (state instanceof State.Active) {
                State.Active active = (State.Active) state;
                if (active.getCount() >= MAX_CONFIGURATION_FAILURE_COUNT) {
                    return State.Idle.INSTANCE;
                }
                if (active.getCount() < MAX_CONFIGURATION_FAILURE_COUNT) {
                    boolean cont = false;
                    for (ConfigurationError item : action.getItems()) {
                        if (item == active.getItem()) {
                            cont = true;
                            break;
                        } else {
                            cont = false;
                        }
                    }

                    if (cont) {
                        return new State.Counting(active.getCount() + 1);
                    }
                }
                return state;

            }

            if (state instanceof State.Counting) {
                return state;
            }
            return state;
        }

        /**
         * Posts one task under tag for the first run after intial. From then on each run goes
         * through dispatchAfter, which reposts itself every repeat and applies the action, so the
         * chain ends only when the tag is cancelled.
         */
        private void scheduleRepeating(final String tag, final Action action, long intial, final long repeat, final TimeUnit timeUnit) {
            // Applies the action after the initial delay, then keeps repeating it
            final class Repeat extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
                public Repeat() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    run();
                    return Unit.INSTANCE;
                }

                public final void run() {
                    dispatchAfter(ReaderStateObserver.this, tag, action, repeat, timeUnit);
                }
            }
            scheduler.postDelayed(tag, intial, timeUnit, new Repeat());
        }

        /**
         * Entering Active starts the 30 s Check chain with every ConfigurationError, which
         * includes any non-null Active error. So 30 s later Active(n, E) becomes Counting(n + 1),
         * and leaving Active cancels the chain. Entering Counting tells the reader it is not
         * configured. If another failure then arrives, the cycle repeats, Counting(1) to Active(1,
         * E) and so on, until Active(10, E) turns Idle on its next Check.
         */
        public final void onStateChanged(State state, State state2) {
            boolean stateIsActive = state instanceof State.Active;
            boolean state2IsActive = state2 instanceof State.Active;

            if (!stateIsActive && state2IsActive) {
                scheduleRepeating(observerTag, new Action.Check(kotlin.collections.ArraysKt.toList(ConfigurationError.values())), MIN_CHECK_DELAY, MAX_CHECK_DELAY, TimeUnit.SECONDS);
            }
            if (stateIsActive && !state2IsActive) {
                scheduler.cancel(observerTag);
            }
            if (!(state instanceof State.Counting) && (state2 instanceof State.Counting)) {
                stateSource.dispatch(ConfigurationState.ConfigurationNotConfigured.INSTANCE);
            }
        }

        /**
         * Picks the reducer by action type. The exception is reached only by an Action subtype
         * other than the four declared here.
         */
        public final State reduce(State state, Action action) {
            if (action instanceof Action.Reset) {
                return reduceReset(state, (Action.Reset) action);
            }
            if (action instanceof Action.Disconnect) {
                return reduceDisconnect(state, (Action.Disconnect) action);
            }
            if (action instanceof Action.Connect) {
                return reduceConnect(state, (Action.Connect) action);
            }
            if (action instanceof Action.Check) {
                return reduceCheck(state, (Action.Check) action);
            }
            throw new kotlin.NoWhenBranchMatchedException();
        }

        /**
         * Subscribes both listeners with the shared scheduler. Until this runs, nothing
         * dispatches, so the machine stays in Waiting(0).
         */
        public final void start() {
            stateSource.getState().subscribe(stateObserver, scheduler);
            readerManager.getState().subscribe(readerObserver, scheduler);
        }

        /**
         * Removes both listeners and cancels any pending Check posted under observerTag.
         */
        public final void stop() {
            stateSource.getState().removeObserver(stateObserver);
            readerManager.getState().removeObserver(readerObserver);
            scheduler.cancel(observerTag);
        }

        public static abstract class State {
            private State() {
            }

            public static final class Idle extends State {
                public static final Idle INSTANCE = new Idle();

                private Idle() {
                    super();
                }
            }

            public static final class Waiting extends State {
                private final int count;

                public Waiting(int count) {
                    super();
                    this.count = count;
                }

                public final int getCount() {
                    return count;
                }
            }

            public static final class Active extends State {
                private final int count;
                private final ConfigurationError item;

                public Active(int count, ConfigurationError configurationError) {
                    super();
                    this.count = count;
                    this.item = configurationError;
                }

                public final int getCount() {
                    return count;
                }


                public final ConfigurationError getItem() {
                    return item;
                }


            }

            public static final class Counting extends State {
                private final int count;

                public Counting(int count) {
                    super();
                    this.count = count;
                }

                public final int getCount() {
                    return count;
                }
            }
        }

        public static abstract class Action {
            private Action() {
            }

            public static final class Reset extends Action {
                public static final Reset INSTANCE = new Reset();

                private Reset() {
                    super();
                }
            }

            public static final class Disconnect extends Action {
                public static final Disconnect INSTANCE = new Disconnect();

                private Disconnect() {
                    super();
                }
            }

            public static final class Connect extends Action {
                private final ConfigurationError item;

                public Connect(ConfigurationError configurationError) {
                    super();
                    this.item = configurationError;
                }

                public final ConfigurationError getItem() {
                    return item;
                }
            }
            /**
             * The list reference is stored without copying, so reduceCheck sees any later changes
             * its owner makes.
             */
            public static final class Check extends Action {
                private final List<ConfigurationError> items;

                public Check(List<? extends ConfigurationError> items) {
                    super();
                    this.items = (List<ConfigurationError>) items;
                }

                public final List<ConfigurationError> getItems() {
                    return items;
                }
            }
        }
    }

}
