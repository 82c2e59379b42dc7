/*
 * Runs the picker as a reducer over a MutableState. Every action, whether dispatched by a caller
 * or produced by a listener, goes through applyAction, which computes the next state with reduce
 * and logs the transition. The state's callback passes each old/new pair to handleTransition,
 * which starts and stops side effects. It keeps the user config subscribed while the picker is in
 * Loading or SelectModel, and it drives the scanner while in SelectModel. The config listener
 * turns configs into ModelsResult actions through the model filter, and the scanner listener turns
 * scan progress into Detected actions, feeding both back into applyAction.
 */
package app.modelpicker;

import app.auth.model.ServiceConfig;
import app.auth.model.UserConfig;
import app.cardreader.MirivoModel;
import app.modelpicker.ReaderModelPicker.PickerAction.ModelsResult;
import app.modelpicker.ReaderModelPicker.PickerState.Done;
import app.modelpicker.ReaderModelPicker.PickerState.Failed;
import app.modelpicker.ReaderModelPicker.PickerState.Initial;
import app.modelpicker.ReaderModelPicker.PickerState.Loading;
import app.modelpicker.ReaderModelPicker.PickerState.SelectModel;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import java.util.ArrayList;
import java.util.List;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Lambda;
import logging.Logger;
import threads.Scheduler;

/**
 *   Default implementation of ReaderModelPicker.
 */
public final class ReaderModelPickerImpl implements ReaderModelPicker {
    /**
     * Holds the current PickerState. It changes only through update with a reducer function, and
     * its callback runs handleTransition.
     */
    private final MutableState<PickerState> state;
    /**
     * Maps a service config to candidate models; an empty result is reported as NoAvailableModels.
     */
    private final Function1<ServiceConfig, List<MirivoModel>> modelFilter;
    private final ObservableState<UserConfig> userConfig;
    private final Scheduler scheduler;
    private final ReaderModelPickerScanner scanner;
    /**
     * A single instance is kept so the same listener can later be removed from userConfig.
     */
    private final ValueListener<UserConfig> userConfigListener;
    private final ValueListener<ReaderModelPickerScanner.ScannerState> scannerListener;

    public ReaderModelPickerImpl(Function1<? super ServiceConfig, ? extends List<? extends MirivoModel>> modelFilter, ObservableState<UserConfig> userConfig, Scheduler scheduler, ReaderModelPickerScanner scanner, PickerState initialState) {
        this.modelFilter = (Function1) modelFilter;
        this.userConfig = userConfig;
        this.scheduler = scheduler;
        this.scanner = scanner;
        this.userConfigListener = (ValueListener) (new ValueListener() {
            public void onChanged(Object value) {
                onChanged((UserConfig) value);
            }

            public void onChanged(UserConfig value) {
                // A null config ends loading with Failed(NotAuthenticated); otherwise the
                // transaction config is filtered into models.
                if (value != null) {
                    use(value.getTransactionConfig());
                } else {
                    ReaderModelPickerImpl.this.applyAction(ModelsResult.NoUserConfig.INSTANCE);
                }
            }

            private final void use(ServiceConfig conf) {
                List<MirivoModel> models = ReaderModelPickerImpl.this.modelFilter.invoke(conf);
                PickerAction action;
                // Example: a filter result of [A] becomes AvailableModels([A]), which Loading
                // turns into Done(A, true). An empty result never reaches AvailableModels.
                if (models.isEmpty()) {
                    action = ModelsResult.NoAvailableModels.INSTANCE;
                } else {
                    action = new ModelsResult.AvailableModels(models);
                }

                ReaderModelPickerImpl.this.applyAction(action);
            }
        });
        this.scannerListener = (ValueListener) (new ValueListener() {
            public void onChanged(Object value) {
                onChanged((ReaderModelPickerScanner.ScannerState) value);
            }

            public void onChanged(ReaderModelPickerScanner.ScannerState value) {
                // Only Scanning states carry devices. Idle is ignored, so stopping the scanner
                // produces no action.
                if (value instanceof ReaderModelPickerScanner.ScannerState.Scanning) {
                    ReaderModelPickerScanner.ScannerState.Scanning scanning = (ReaderModelPickerScanner.ScannerState.Scanning) value;
                    ReaderModelPickerImpl.this.applyAction(new ModelsResult.Detected(scanning.getModel(), scanning.getDevices()));
                }

            }
        });
        // Created after both listeners are assigned, since handleTransition uses them when the
        // state changes.
        this.state = MutableState.Companion.create(initialState, (Function2) (new ReaderModelPickerImpl.StateMutator(this)));
    }

    // Bit 16 of the mask selects the Initial state as initial state
    public ReaderModelPickerImpl(Function1 modelFilter, ObservableState userConfig, Scheduler scheduler, ReaderModelPickerScanner scanner, PickerState initialState, int defaultsMask, DefaultConstructorMarker marker) {
        this(modelFilter, userConfig, scheduler, scanner, (defaultsMask & 16) != 0 ? Initial.INSTANCE : initialState);
    }

    @Override
    public void dispatch(final PickerAction action) {
        final class ApplyOnScheduler extends Lambda<Unit> implements Function0<Unit> {
            ApplyOnScheduler() {
                super(0);
            }

            @Override
            public final Unit invoke() {
                this.perform();
                return Unit.INSTANCE;
            }

            public final void perform() {
                ReaderModelPickerImpl.this.applyAction(action);
            }
        }
        // Posts the action to the scheduler instead of applying it on the caller's thread.
        // Dispatched actions are therefore reduced through the same scheduler the listeners are
        // subscribed with; the listeners themselves call applyAction directly.
        this.scheduler.postImmediately(new ApplyOnScheduler());
    }

    /**
     * Apply the action to the current state.
     * @param action action to apply. If action can't be applied in the current state, an
     * InvalidActionException will be thrown.
     */
    private final void applyAction(final PickerAction action) {
        final class Reducer extends Lambda<PickerState> implements Function1<PickerState, PickerState> {
            Reducer() {
                super(1);
            }

            @Override
            public final PickerState invoke(PickerState state) {
                PickerState newState = ReaderModelPickerImpl.this.reduce(state, action);
                // Logs every transition at debug level, e.g. "State: Loading -> Done[A]. Action:
                // AvailableModels".
                PickerLogger.getLogger(Logger.Companion).debug("State: " + state + " -> " + newState + ". Action: " + action);
                return newState;
            }
        }
        // Runs Reducer against the state's current value, not against a copy taken earlier.
        this.getState().update(new Reducer());
    }

    /**
     * Loading and SelectModel are the phases that need live user config. Initial, Done and Failed
     * return false, and any other subtype throws NoWhenBranchMatchedException.
     */
    private final boolean isLoading(PickerState state) {
        if (!(state instanceof ReaderModelPicker.PickerState.Initial)) {
            if (state instanceof Loading || state instanceof ReaderModelPicker.PickerState.SelectModel) {
                return true;
            }

            if (!(state instanceof ReaderModelPicker.PickerState.Done) && !(state instanceof ReaderModelPicker.PickerState.Failed)) {
                throw new NoWhenBranchMatchedException();
            }
        }

        return false;
    }

    /**
     * Handle side effects
     */
    private final void handleTransition(PickerState oldState, PickerState newState) {
        // Subscribes only when entering the loading phase, e.g. Initial to Loading. Loading to
        // SelectModel stays inside the phase, so the listener is added once.
        if (!this.isLoading(oldState) && this.isLoading(newState)) {
            this.userConfig.subscribe(this.userConfigListener, this.scheduler);
        }

        // Leaving for Done or Failed removes the listener, so later config changes produce no
        // actions.
        if (this.isLoading(oldState) && !this.isLoading(newState)) {
            this.userConfig.removeObserver(this.userConfigListener);
        }

        boolean wasSelecting = oldState instanceof SelectModel;
        // Only the first entry into SelectModel subscribes to the scanner and starts a scan for
        // the first entry's model. SelectModel to SelectModel updates leave the running scan
        // alone, so Detected only ever refreshes that model's devices.
        if (!wasSelecting && newState instanceof SelectModel) {
            this.scanner.getState().subscribe(this.scannerListener, this.scheduler);
            this.scanner.select(CollectionsKt.first(((SelectModel) newState).getModels()).getModel());
        }

        // Stops listening, then stops the scanner. Stopping returns the scanner to Idle, which its
        // select requires before any later scan.
        if (wasSelecting && !(newState instanceof SelectModel)) {
            this.scanner.getState().removeObserver(this.scannerListener);
            this.scanner.stop();
        }

    }

    /**
     * State reducers
     */
    private final PickerState reduceInitial(Initial state, PickerAction action) {
        // Only Start and Stop are accepted here. Stop before starting gives Failed(Cancelled), and
        // any other action throws InvalidActionException.
        PickerState newState;
        if (action instanceof PickerAction.Start) {
            newState = Loading.INSTANCE;
        } else {
            if (!(action instanceof PickerAction.Stop)) {
                throw new ReaderModelPickerImpl.InvalidActionException(state, action);
            }

            newState = new Failed(FailureReason.Cancelled);
        }

        return newState;
    }

    private final PickerState reduceLoading(Loading state, PickerAction action) {
        PickerState newState;
        // Stop and the two empty results end in Failed with matching reasons. Select and Detected
        // are not accepted here and throw.
        if (action instanceof PickerAction.Stop) {
            newState = new Failed(FailureReason.Cancelled);
        } else if (action instanceof ModelsResult.NoUserConfig) {
            newState = new Failed(FailureReason.NotAuthenticated);
        } else if (action instanceof ModelsResult.NoAvailableModels) {
            newState = new Failed(FailureReason.NoAvailableModel);
        } else {
            if (!(action instanceof ModelsResult.AvailableModels)) {
                throw new ReaderModelPickerImpl.InvalidActionException(state, action);
            }

            ModelsResult.AvailableModels available = (ModelsResult.AvailableModels) action;
            // Exactly one model skips selection and gives Done(model, true). Any other count
            // becomes SelectModel entries with empty device lists, e.g. [A, B] gives [A:[], B:[]].
            if (available.getModels().size() == 1) {
                newState = new Done(CollectionsKt.first(available.getModels()), true);
            } else {
                newState = new SelectModel(this.toModelEntries(available.getModels()));
            }
        }

        return newState;
    }

    private final PickerState reduceSelectModel(SelectModel state, PickerAction action) {
        PickerState newState;
        // A fresh AvailableModels while selecting keeps the devices already found for models still
        // listed. Detected fills in devices for one model, and NoUserConfig or NoAvailableModels
        // ends picking in Failed.
        if (action instanceof PickerAction.Stop) {
            newState = new Failed(FailureReason.Cancelled);
        } else if (action instanceof PickerAction.Select) {
            newState = new Done(((PickerAction.Select) action).getModel(), false);
        } else if (action instanceof ModelsResult.AvailableModels) {
            newState = new SelectModel(this.keepSelections(((ModelsResult.AvailableModels) action).getModels(), state.getModels()));
        } else if (action instanceof ModelsResult.NoUserConfig) {
            newState = new Failed(FailureReason.NotAuthenticated);
        } else if (action instanceof ModelsResult.NoAvailableModels) {
            newState = new Failed(FailureReason.NoAvailableModel);
        } else {
            if (!(action instanceof ModelsResult.Detected)) {
                throw new ReaderModelPickerImpl.InvalidActionException(state, action);
            }

            ModelsResult.Detected detected = (ModelsResult.Detected) action;
            newState = new SelectModel(this.updateSelection(state.getModels(), detected.getModel(), detected.getScannedModels()));
        }

        return newState;
    }

    private final PickerState reduceDone(Done state, PickerAction action) {
        // The action is ignored, so late results from the listeners are absorbed without an error.
        return state;
    }

    private final PickerState reduceFailed(Failed state, PickerAction action) {
        return state;
    }

    /**
     * Picks the per-state reducer by the current state's type; each of those decides which actions
     * are valid.
     */
    private final PickerState reduce(PickerState state, PickerAction action) {
        PickerState newState;
        if (state instanceof Initial) {
            newState = this.reduceInitial((Initial) state, action);
        } else if (state instanceof Loading) {
            newState = this.reduceLoading((PickerState.Loading) state, action);
        } else if (state instanceof ReaderModelPicker.PickerState.SelectModel) {
            newState = this.reduceSelectModel((ReaderModelPicker.PickerState.SelectModel) state, action);
        } else if (state instanceof ReaderModelPicker.PickerState.Done) {
            newState = this.reduceDone((ReaderModelPicker.PickerState.Done) state, action);
        } else {
            if (!(state instanceof ReaderModelPicker.PickerState.Failed)) {
                throw new NoWhenBranchMatchedException();
            }

            newState = this.reduceFailed((ReaderModelPicker.PickerState.Failed) state, action);
        }

        return newState;
    }

    private final List<ScanState> toModelEntries(List<? extends MirivoModel> models) {
        // Sizes the list from the input (10 when the size is unknown) and gives every model an
        // empty device list.
        ArrayList<ScanState> entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(models, 10));

        for (MirivoModel model : models) {
            entries.add(new ScanState(model, CollectionsKt.emptyList()));
        }

        return entries;
    }

    /**
     * Update the detected devices of the given model
     */
    private final List<ScanState> updateSelection(List<ScanState> entries, final MirivoModel model, final List<Device> scannedModels) {
        // Matches models by reference, replaces only the matching entry's devices and keeps the
        // order. Example: [A:[], B:[]] with Detected(B, [d1]) gives [A:[], B:[d1]]. A model not in
        // the list leaves every entry as it was.
        ArrayList<ScanState> updated = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));

        for (ScanState entry : entries) {
            ScanState updatedEntry;
            if (entry.getModel() == model) {
                updatedEntry = new ScanState(entry.getModel(), scannedModels);
            } else {
                updatedEntry = entry;
            }

            updated.add(updatedEntry);
        }

        return updated;
    }

    /**
     * Keep detected devices of models that stay in the list when it is updated with new models
     */
    private final List<ScanState> keepSelections(List<? extends MirivoModel> models, final List<ScanState> selections) {
        // The output follows the new models' order. Each model takes the devices of the first
        // selection with the same reference, or an empty list if there is none. Example:
        // selections [A:[d1], B:[d2]] with models [B, C] give [B:[d2], C:[]], and A is dropped.
        ArrayList<ScanState> entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(models, 10));

        for (MirivoModel model : models) {
            ScanState currentSelection = null;
            for (ScanState selection : selections) {
                if (selection.getModel() == model) {
                    currentSelection = selection;
                    break;
                }
            }

            List<Device> devices = currentSelection != null ? currentSelection.getDevices() : null;
            if (devices == null) {
                devices = CollectionsKt.emptyList();
            }
            entries.add(new ScanState(model, devices));
        }

        return entries;
    }

    @Override
    public MutableState<PickerState> getState() {
        // Returned as MutableState so applyAction can call update on it.
        return this.state;
    }

    /**
     * Message names both values, e.g. "Invalid action Select[A] in state Loading". As an
     * AssertionError, it is not caught by catch blocks for Exception.
     */
    public static final class InvalidActionException extends AssertionError {
        public InvalidActionException(PickerState state, PickerAction action) {
            super("Invalid action " + action + " in state " + state);
        }
    }

    /**
     * Two-argument callback given to MutableState.create. It keeps the picker as receiver and
     * passes each old/new state pair on to handleTransition.
     */
    static final class StateMutator extends FunctionReferenceImpl implements Function2 {
        StateMutator(Object receiver) {
            super(2, receiver, ReaderModelPickerImpl.class, "mutate",
                    "mutate(Lcom/example/payments/android/readers/pairing/ReaderModelPicker$State;Lcom/example/payments/android/readers/pairing/ReaderModelPicker$State;)V",
                    0);
        }

        @Override
        public Unit invoke(Object oldState, Object newState) {
            this.mutate((PickerState) oldState, (PickerState) newState);
            return Unit.INSTANCE;
        }

        public final void mutate(PickerState oldState, PickerState newState) {
            ((ReaderModelPickerImpl) this.receiver).handleTransition(oldState, newState);
        }
    }
}
