package app.modelpicker;

import app.cardreader.MirivoModel;
import app.modelpicker.PairingStore.PairingAction;
import app.modelpicker.PairingStore.PairingState;
import app.reader2.ReaderSession2;
import app.state2.MutableState;
import app.state2.ValueListener;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import threads.Scheduler;

/**
 * The pairing flow behind the readers screens: the saved readers (ReaderListStore), then picking a
 * model (ReaderModelPicker), power-on and pairing-mode instructions, the scan (Scanner) and the
 * bond (ReaderBonder). Each helper store is made when its step starts and stopped when the flow
 * leaves it; their state changes come back as actions. Actions are reduced one at a time on the
 * scheduler, and every transition goes to the tracker.
 */
public final class Preferencias implements PairingStore {
    private final PairingTracker tracker;
    private final Function0<? extends ReaderListStore> listStoreProvider;
    private final Function0<? extends ReaderModelPicker> pickerProvider;
    private final Function1<? super MirivoModel, ? extends Scanner> scannerProvider;
    private final Function2<? super MirivoModel, ? super Device, ? extends ReaderBonder> bonderProvider;
    private final Scheduler scheduler;
    private final MutableState<PairingState> state;
    private PairingState current = PairingState.InitialState.INSTANCE;

    private ReaderListStore listStore;
    private ReaderModelPicker picker;
    private Scanner scanner;
    private ReaderBonder bonder;
    private final ValueListener<ReaderListStore.ReaderListState> listListener = value -> dispatch(new PairingAction.ReadersInfoLoaderStateChangedAction(value));
    private final ValueListener<ReaderModelPicker.PickerState> pickerListener = value -> dispatch(new PairingAction.ReaderModelPickerStateChangedAction(value));
    private final ValueListener<Scanner.ScanState> scannerListener = value -> dispatch(new PairingAction.ReaderScannerStateChangedAction(value));
    private final ValueListener<ReaderBonder.BondingState> bonderListener = value -> dispatch(new PairingAction.ReaderBonderStateChangedAction(value));

    public Preferencias(UUID storeId, ReaderSession2 session, PairingTracker tracker, Function0<? extends ReaderListStore> listStoreProvider, Function0<? extends ReaderModelPicker> pickerProvider, Function1<? super MirivoModel, ? extends Scanner> scannerProvider, Function2<? super MirivoModel, ? super Device, ? extends ReaderBonder> bonderProvider, Scheduler scheduler) {
        this.tracker = tracker;
        this.listStoreProvider = listStoreProvider;
        this.pickerProvider = pickerProvider;
        this.scannerProvider = scannerProvider;
        this.bonderProvider = bonderProvider;
        this.scheduler = scheduler;
        this.state = MutableState.Companion.create(this.current, null);
    }

    @Override
    public MutableState<PairingState> getState() {
        return this.state;
    }

    @Override
    public void dispatch(PairingAction action) {
        this.scheduler.postImmediately(() -> {
            PairingState old = this.current;
            PairingState next = reduce(old, action);
            if (next != old) {
                this.current = next;
                this.tracker.onStateChanged(old, next);
                this.state.update(value -> next);
            }
            return Unit.INSTANCE;
        });
    }

    private PairingState reduce(PairingState state, PairingAction action) {
        if (action instanceof PairingAction.StopAction) {
            stopAll();
            return PairingState.InitialState.INSTANCE;
        }
        if (action instanceof PairingAction.StartAction) {
            return state instanceof PairingState.InitialState ? loadReaders() : state;
        }
        if (action instanceof PairingAction.ReadersInfoLoaderStateChangedAction) {
            return onReaderList(state, ((PairingAction.ReadersInfoLoaderStateChangedAction) action).getState());
        }
        if (action instanceof PairingAction.ForgetAction) {
            if (this.listStore != null && state instanceof PairingState.ReadersState) {
                this.listStore.dispatch(new ReaderListStore.ReaderListAction.ForgetAction(((PairingAction.ForgetAction) action).getAddress()));
            }
            return state;
        }
        if (action instanceof PairingAction.ReaderModelPickerStateChangedAction) {
            return onPicker(state, ((PairingAction.ReaderModelPickerStateChangedAction) action).getState());
        }
        if (action instanceof PairingAction.SelectModelAction) {
            if (state instanceof PairingState.SelectModelState) {
                this.picker.dispatch(new ReaderModelPicker.PickerAction.Select(((PairingAction.SelectModelAction) action).getModel()));
            }
            return state;
        }
        if (action instanceof PairingAction.ContinueAction) {
            return onContinue(state);
        }
        if (action instanceof PairingAction.ConnectReaderAction) {
            return state instanceof PairingState.ReadersState ? pickModel() : state;
        }
        if (action instanceof PairingAction.InfoAction) {
            MirivoModel model = modelOf(state);
            return model != null ? new PairingState.InfoState(model, false) : state;
        }
        if (action instanceof PairingAction.ReturnAction) {
            return onReturn(state);
        }
        if (action instanceof PairingAction.ReaderScannerStateChangedAction) {
            return onScanner(state, ((PairingAction.ReaderScannerStateChangedAction) action).getState());
        }
        if (action instanceof PairingAction.BondDeviceAction) {
            return onBondDevice(state, ((PairingAction.BondDeviceAction) action).getAddress());
        }
        if (action instanceof PairingAction.ConfirmCodeAction) {
            if (state instanceof PairingState.ConfirmCodeState) {
                ((PairingState.ConfirmCodeState) state).getBonder().onAction(ReaderBonder.BondingAction.ConfirmCode.INSTANCE);
            }
            return state;
        }
        if (action instanceof PairingAction.ReaderBonderStateChangedAction) {
            return onBonder(state, ((PairingAction.ReaderBonderStateChangedAction) action).getState());
        }
        // Session changes leave the flow where it is.
        return state;
    }

    private PairingState loadReaders() {
        stopAll();
        this.listStore = this.listStoreProvider.invoke();
        this.listStore.getState().subscribe(this.listListener, this.scheduler);
        this.listStore.dispatch(ReaderListStore.ReaderListAction.StartAction.INSTANCE);
        return new PairingState.LoadingState(true, this.listStore);
    }

    private PairingState onReaderList(PairingState state, ReaderListStore.ReaderListState list) {
        boolean listing = state instanceof PairingState.LoadingState || state instanceof PairingState.ReadersState
                || (state instanceof PairingState.RequirementsDeniedState && this.picker == null);
        if (!listing) {
            return state;
        }
        if (list instanceof ReaderListStore.ReaderListState.ReadersState) {
            return new PairingState.ReadersState(((ReaderListStore.ReaderListState.ReadersState) list).getReaders(), this.listStore);
        }
        if (list instanceof ReaderListStore.ReaderListState.EmptyState) {
            return new PairingState.ReadersState(Collections.emptyList(), this.listStore);
        }
        if (list instanceof ReaderListStore.ReaderListState.RequirementsDeniedState) {
            return new PairingState.RequirementsDeniedState(((ReaderListStore.ReaderListState.RequirementsDeniedState) list).getRequirements(), state);
        }
        if (list instanceof ReaderListStore.ReaderListState.FailedState) {
            return PairingState.InvalidState.INSTANCE;
        }
        return state instanceof PairingState.RequirementsDeniedState ? new PairingState.LoadingState(true, this.listStore) : state;
    }

    private PairingState onPicker(PairingState state, ReaderModelPicker.PickerState picked) {
        if (!(state instanceof PairingState.LoadingModelsState || state instanceof PairingState.SelectModelState)) {
            return state;
        }
        if (picked instanceof ReaderModelPicker.PickerState.SelectModel) {
            return new PairingState.SelectModelState(((ReaderModelPicker.PickerState.SelectModel) picked).getModels(), this.picker);
        }
        if (picked instanceof ReaderModelPicker.PickerState.Done) {
            return afterModel(((ReaderModelPicker.PickerState.Done) picked).getModel());
        }
        if (picked instanceof ReaderModelPicker.PickerState.Failed) {
            return PairingState.InvalidState.INSTANCE;
        }
        return state;
    }

    /** Pairing starts from the saved-readers list (ConnectReader): the supported models are loaded to pick from. */
    private PairingState pickModel() {
        stopAll();
        this.picker = this.pickerProvider.invoke();
        this.picker.getState().subscribe(this.pickerListener, this.scheduler);
        this.picker.dispatch(ReaderModelPicker.PickerAction.Start.INSTANCE);
        return new PairingState.LoadingModelsState(this.picker);
    }

    private PairingState onContinue(PairingState state) {
        if (state instanceof PairingState.ShowPowerOnInstructionsState) {
            PairingState.ShowPowerOnInstructionsState shown = (PairingState.ShowPowerOnInstructionsState) state;
            return shown.isPairingMode() ? new PairingState.StartPairingModeState(shown.getDevice(), true) : startScan(shown.getDevice());
        }
        if (state instanceof PairingState.StartPairingModeState) {
            return startScan(((PairingState.StartPairingModeState) state).getDevice());
        }
        if (state instanceof PairingState.BondFailedState) {
            return startScan(((PairingState.BondFailedState) state).getReader());
        }
        if (state instanceof PairingState.BondSuccessState) {
            return loadReaders();
        }
        return state;
    }

    private PairingState onReturn(PairingState state) {
        if (state instanceof PairingState.InfoState) {
            return afterModel(((PairingState.InfoState) state).getReader());
        }
        if (state instanceof PairingState.InitialState || state instanceof PairingState.ReadersState || state instanceof PairingState.LoadingState) {
            return state;
        }
        return loadReaders();
    }

    /**
     * The instruction screens are the V1's (power it on, then put it in pairing mode); any other
     * model is scanned for at once.
     */
    private PairingState afterModel(MirivoModel model) {
        return model == MirivoModel.MirivoV1 ? new PairingState.ShowPowerOnInstructionsState(model, true) : startScan(model);
    }

    private PairingState startScan(MirivoModel model) {
        stopScanAndBond();
        this.scanner = this.scannerProvider.invoke(model);
        this.scanner.getState().subscribe(this.scannerListener, this.scheduler);
        this.scanner.post(Scanner.ScanEvent.StartEvent.INSTANCE);
        return new PairingState.ScanningState(model, Collections.emptyList(), false, this.scanner);
    }

    private PairingState onScanner(PairingState state, Scanner.ScanState scan) {
        MirivoModel model = modelOf(state);
        boolean scanning = state instanceof PairingState.ScanningState
                || (state instanceof PairingState.RequirementsDeniedState && this.scanner != null && this.bonder == null);
        if (!scanning || model == null) {
            return state;
        }
        if (scan instanceof Scanner.ScanState.ScanningState) {
            return new PairingState.ScanningState(model, ((Scanner.ScanState.ScanningState) scan).getDevices(), false, this.scanner);
        }
        if (scan instanceof Scanner.ScanState.RequirementsDeniedState) {
            return new PairingState.RequirementsDeniedState(((Scanner.ScanState.RequirementsDeniedState) scan).getRequirements(), state);
        }
        return state;
    }

    private PairingState onBondDevice(PairingState state, String address) {
        if (!(state instanceof PairingState.ScanningState)) {
            return state;
        }
        PairingState.ScanningState scanning = (PairingState.ScanningState) state;
        Device device = null;
        for (Device candidate : scanning.getBond()) {
            if (candidate.getAddress().equals(address)) {
                device = candidate;
            }
        }
        if (device == null) {
            return state;
        }
        stopScanAndBond();
        this.bonder = this.bonderProvider.invoke(scanning.getReader(), device);
        this.bonder.getState().subscribe(this.bonderListener, this.scheduler);
        this.bonder.onAction(ReaderBonder.BondingAction.Start.INSTANCE);
        return new PairingState.BondingState(scanning.getReader(), device, false, this.bonder);
    }

    /**
     * The bonder's public states: ConfirmCodeOnReader while it connects, ConfirmCode when the
     * check value is to be confirmed here, ConfirmCodeOnPhone once it waits for the reader's
     * confirmation, Idle while it finishes, then Done or Failed.
     */
    private PairingState onBonder(PairingState state, ReaderBonder.BondingState bonding) {
        if (this.bonder == null) {
            return state;
        }
        MirivoModel model = modelOf(state);
        Device device = deviceOf(state);
        // Off the bonding screens (e.g. on the info screen) only Done still moves the flow on.
        if ((model == null || device == null) && !(bonding instanceof ReaderBonder.BondingState.Done)) {
            return state;
        }
        if (bonding instanceof ReaderBonder.BondingState.ConfirmCodeOnReader) {
            return new PairingState.BondingState(model, device, false, this.bonder);
        }
        if (bonding instanceof ReaderBonder.BondingState.ConfirmCode) {
            return new PairingState.ConfirmCodeState(((ReaderBonder.BondingState.ConfirmCode) bonding).getCode(), model, device, false, this.bonder);
        }
        if (bonding instanceof ReaderBonder.BondingState.ConfirmCodeOnPhone) {
            return new PairingState.ConfirmCodeOnReaderState(((ReaderBonder.BondingState.ConfirmCodeOnPhone) bonding).getCode(), model, device, false, this.bonder);
        }
        if (bonding instanceof ReaderBonder.BondingState.Idle) {
            return new PairingState.FinalizingBondingState(model, device, false, this.bonder);
        }
        if (bonding instanceof ReaderBonder.BondingState.Done) {
            ReaderBonder.BondingState.Done done = (ReaderBonder.BondingState.Done) bonding;
            stopScanAndBond();
            return new PairingState.BondSuccessState(done.getName(), done.getResult());
        }
        if (bonding instanceof ReaderBonder.BondingState.Failed) {
            stopScanAndBond();
            return new PairingState.BondFailedState(((ReaderBonder.BondingState.Failed) bonding).getError(), model, device, false);
        }
        return state;
    }

    private static MirivoModel modelOf(PairingState state) {
        if (state instanceof PairingState.RequirementsDeniedState) {
            return modelOf(((PairingState.RequirementsDeniedState) state).getPreModelPickerState());
        }
        if (state instanceof PairingState.ShowPowerOnInstructionsState) {
            return ((PairingState.ShowPowerOnInstructionsState) state).getDevice();
        }
        if (state instanceof PairingState.StartPairingModeState) {
            return ((PairingState.StartPairingModeState) state).getDevice();
        }
        if (state instanceof PairingState.ScanningState) {
            return ((PairingState.ScanningState) state).getReader();
        }
        if (state instanceof PairingState.BondingState) {
            return ((PairingState.BondingState) state).getReader();
        }
        if (state instanceof PairingState.ConfirmCodeState) {
            return ((PairingState.ConfirmCodeState) state).getReader();
        }
        if (state instanceof PairingState.ConfirmCodeOnReaderState) {
            return ((PairingState.ConfirmCodeOnReaderState) state).getReader();
        }
        if (state instanceof PairingState.FinalizingBondingState) {
            return ((PairingState.FinalizingBondingState) state).getReader();
        }
        return null;
    }

    private static Device deviceOf(PairingState state) {
        if (state instanceof PairingState.BondingState) {
            return ((PairingState.BondingState) state).getBond();
        }
        if (state instanceof PairingState.ConfirmCodeState) {
            return ((PairingState.ConfirmCodeState) state).getBond();
        }
        if (state instanceof PairingState.ConfirmCodeOnReaderState) {
            return ((PairingState.ConfirmCodeOnReaderState) state).getBond();
        }
        if (state instanceof PairingState.FinalizingBondingState) {
            return ((PairingState.FinalizingBondingState) state).getBond();
        }
        return null;
    }

    private void stopScanAndBond() {
        if (this.scanner != null) {
            this.scanner.getState().removeObserver(this.scannerListener);
            this.scanner.post(Scanner.ScanEvent.StopEvent.INSTANCE);
            this.scanner = null;
        }
        if (this.bonder != null) {
            this.bonder.getState().removeObserver(this.bonderListener);
            this.bonder.onAction(ReaderBonder.BondingAction.Stop.INSTANCE);
            this.bonder = null;
        }
    }

    private void stopAll() {
        stopScanAndBond();
        if (this.picker != null) {
            this.picker.getState().removeObserver(this.pickerListener);
            this.picker.dispatch(ReaderModelPicker.PickerAction.Stop.INSTANCE);
            this.picker = null;
        }
        if (this.listStore != null) {
            this.listStore.getState().removeObserver(this.listListener);
            this.listStore.dispatch(ReaderListStore.ReaderListAction.StopAction.INSTANCE);
            this.listStore = null;
        }
    }
}
