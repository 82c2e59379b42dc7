/*
 * Defines the contract of a card reader pairing flow. Callers read the current PairingState from
 * an observable and push PairingAction values into dispatch. The factory builds the concrete
 * Preferencias store from a session, a store-specific tracker, a thread scheduler and provider
 * functions that the store can call to create its reader list store, model picker, scanner and
 * bonder. States and actions are each a closed set of nested subclasses. Actions are either
 * commands or wrappers around state changes of those collaborators, so both kinds reach the store
 * through the same dispatch call.
 */
package app.modelpicker;

import analytics.EventTracker;
import app.cardreader.CardOption;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.reader2.ReaderSession2;
import app.state2.ObservableState;
import java.util.List;
import java.util.UUID;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import printer.link.ConnectionState;
import threads.Scheduler;

public interface PairingStore {

    /**
     * Makes the single factory object reachable as PairingStore.Factory, so callers write
     * PairingStore.Factory.create(...) without holding a factory reference of their own.
     */
    public static final PairingStoreFactory Factory = PairingStoreFactory.INSTANCE;

    /**
     * Has no state, and its private constructor makes INSTANCE the only object of this type.
     */
    public static final class PairingStoreFactory {

        public static final PairingStoreFactory INSTANCE = new PairingStoreFactory();

        private PairingStoreFactory() {
        }

        /**
         * The raw EventTracker is not handed to the store as is. It is first wrapped by
         * PairingTracker.createTracker together with storeId, so the store gets a tracker bound to
         * this store id. The scanner provider needs a MirivoModel, and the bonder provider needs a
         * MirivoModel plus a Device. Those two collaborators can therefore only be created once a
         * model, and for bonding also a device, is at hand. The list store and model picker
         * providers take no arguments.
         */
        public final PairingStore create(UUID storeId, ReaderSession2 pairingSession, EventTracker tracker, Function0<? extends ReaderListStore> readerListStoreProvider, Function0<? extends ReaderModelPicker> modelPickerProvider, Function1<? super MirivoModel, ? extends Scanner> scannerProvider, Function2<? super MirivoModel, ? super Device, ? extends ReaderBonder> bonderProvider, Scheduler threadScheduler) {
            return new Preferencias(storeId, pairingSession, PairingTracker.INSTANCE.createTracker(storeId, tracker), readerListStoreProvider, modelPickerProvider, scannerProvider, bonderProvider, threadScheduler);
        }
    }

    /**
     * Returns the observable holder of the store's current PairingState; the nested subclasses
     * below are the values it can carry.
     */
    ObservableState<PairingState> getState();

    /**
     * This is the single input into the store: user commands and wrapped collaborator updates are
     * both PairingAction subclasses passed through here.
     */
    void dispatch(PairingAction action);

    /**
     * Root of the state set. Its private constructor means only classes nested here can extend it,
     * and each one reaches it by passing null to the marker constructor.
     */
    public static abstract class PairingState {

        private PairingState() {
        }

        // Synthetic constructor used by the subclasses.
        public PairingState(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Holds the reader model, the device, the rebonding flag and the bonder. BondingState,
         * ConfirmCodeState, ConfirmCodeOnReaderState and FinalizingBondingState carry the same
         * four values. Unlike theirs, these fields are not final.
         */
        public static final class AdvertisingStopNeededState extends PairingState {

            private MirivoModel reader;

            private Device bond;

            private boolean rebonding;

            private app.modelpicker.ReaderBonder bonder;


            public final boolean isRebonding() {

                    return this.rebonding;
            }

            public final app.modelpicker.ReaderBonder getBonder() {

                    return this.bonder;
            }

            public final MirivoModel getReader() {

                    return this.reader;
            }

            public final Device getBond() {

                    return this.bond;
            }

            /**
             * The class is final, so this constructor is callable only from this package. It
             * leaves reader, bond and bonder null and rebonding false.
             */
            protected AdvertisingStopNeededState() {

                    super(null);
            }

            public AdvertisingStopNeededState(MirivoModel reader, Device bond, boolean rebonding, ReaderBonder bonder) {
                    super(null);
                    this.reader = reader;
                    this.bond = bond;
                    this.rebonding = rebonding;
                    this.bonder = bonder;
            }

            /**
             * Prints only the state name, never the device or bonder. Every PairingState label
             * follows this pattern except BondFailedState's.
             */
            @Override
            public java.lang.String toString() {

                    return "AdvertisingStopNeeded";
            }
        }

        /**
         * Records why bonding failed, together with the reader model, the device and the rebonding
         * flag. Unlike the in-progress bonding states, it keeps no bonder.
         */
        public static final class BondFailedState extends PairingState {

            private final ReaderBonder.BondingError reason;

            private final MirivoModel reader;

            private final Device bond;

            private final boolean rebonding;


            @Override
            public java.lang.String toString() {

                     // Appends the reason's own toString inside brackets, so a null reason prints
                     // as BondFailed[null].
                     return "BondFailed[" + reason + "]";
            }

            public BondFailedState(ReaderBonder.BondingError reason, MirivoModel reader, Device bond, boolean rebonding) {
                    super(null);
                    this.reason = reason;
                    this.reader = reader;
                    this.bond = bond;
                    this.rebonding = rebonding;
            }

            public final boolean isRebonding() {

                    return this.rebonding;
            }

            public final MirivoModel getReader() {

                    return this.reader;
            }

            public final Device getBond() {

                    return this.bond;
            }

            public final ReaderBonder.BondingError getReason() {

                    return this.reason;
            }
        }

        /**
         * Holds a name and a CardReaderInfo rather than the model, device and bonder that the
         * bonding states carry. Any of those earlier values a later step needs must therefore be
         * taken from the state before this one.
         */
        public static final class BondSuccessState extends PairingState {

            private final String name;

            private final CardReaderInfo device;


            @Override
            public java.lang.String toString() {

                     return "BondSuccess";
            }

            public BondSuccessState(String name, CardReaderInfo device) {
                    super(null);
                    this.name = name;
                    this.device = device;
            }

            public final CardReaderInfo getDevice() {

                    return this.device;
            }

            public final String getName() {

                    return this.name;
            }
        }

        /**
         * Same four values as BondingState; only the class and its label set it apart.
         */
        public static final class FinalizingBondingState extends PairingState {

            private final MirivoModel reader;

            private final Device bond;

            private final boolean rebonding;

            private final app.modelpicker.ReaderBonder bonder;


            public final boolean isRebonding() {

                    return this.rebonding;
            }

            public final app.modelpicker.ReaderBonder getBonder() {

                    return this.bonder;
            }

            public final MirivoModel getReader() {

                    return this.reader;
            }

            public FinalizingBondingState(MirivoModel reader, Device bond, boolean rebonding, ReaderBonder bonder) {
                    super(null);
                    this.reader = reader;
                    this.bond = bond;
                    this.rebonding = rebonding;
                    this.bonder = bonder;
            }

            public final Device getBond() {

                    return this.bond;
            }

            @Override
            public java.lang.String toString() {

                     return "FinalizingBonding";
            }
        }

        /**
         * Adds an int code to the four bonding values. ConfirmCodeState has exactly the same
         * fields, so code that handles states has to tell these two apart by their class, not by
         * their data.
         */
        public static final class ConfirmCodeOnReaderState extends PairingState {

            private final int code;

            private final MirivoModel reader;

            private final Device bond;

            private final boolean rebonding;

            private final app.modelpicker.ReaderBonder bonder;


            public final ReaderBonder getBonder() {

                    return this.bonder;
            }

            public final MirivoModel getReader() {

                    return this.reader;
            }

            public final Device getBond() {

                    return this.bond;
            }

            public final boolean isRebonding() {

                    return this.rebonding;
            }

            public final int getCode() {

                    return this.code;
            }

            public ConfirmCodeOnReaderState(int code, MirivoModel reader, Device bond, boolean rebonding, ReaderBonder bonder) {
                    super(null);
                    this.code = code;
                    this.reader = reader;
                    this.bond = bond;
                    this.rebonding = rebonding;
                    this.bonder = bonder;
            }

            @Override
            public java.lang.String toString() {

                     return "ConfirmCodeOnReader";
            }
        }

        /**
         * Same shape as ConfirmCodeOnReaderState, with a code plus reader, device, rebonding flag
         * and bonder; only the type and the "ConfirmCode" label differ.
         */
        public static final class ConfirmCodeState extends PairingState {

            private final int code;

            private final MirivoModel reader;

            private final Device bond;

            private final boolean rebonding;

            private final ReaderBonder bonder;


            @Override
            public java.lang.String toString() {

                     return "ConfirmCode";
            }

            public final boolean isRebonding() {

                    return this.rebonding;
            }

            public final MirivoModel getReader() {

                    return this.reader;
            }

            public final Device getBond() {

                    return this.bond;
            }

            public final int getCode() {

                    return this.code;
            }

            public final ReaderBonder getBonder() {

                    return this.bonder;
            }

            public ConfirmCodeState(int code, MirivoModel reader, Device bond, boolean rebonding, ReaderBonder bonder) {
                    super(null);
                    this.code = code;
                    this.reader = reader;
                    this.bond = bond;
                    this.rebonding = rebonding;
                    this.bonder = bonder;
            }
        }

        /**
         * Carries the full set of bonding values, including the bonder, so a state built from it
         * can pass all four along unchanged.
         */
        public static final class BondingState extends PairingState {

            private final MirivoModel reader;

            private final Device bond;

            private final boolean rebonding;

            private final app.modelpicker.ReaderBonder bonder;


            public final boolean isRebonding() {

                    return this.rebonding;
            }

            public final app.modelpicker.ReaderBonder getBonder() {

                    return this.bonder;
            }

            public final MirivoModel getReader() {

                    return this.reader;
            }

            @Override
            public java.lang.String toString() {

                     return "Bonding";
            }

            public BondingState(MirivoModel reader, Device bond, boolean rebonding, ReaderBonder bonder) {
                    super(null);
                    this.reader = reader;
                    this.bond = bond;
                    this.rebonding = rebonding;
                    this.bonder = bonder;
            }

            public final Device getBond() {

                    return this.bond;
            }
        }

        /**
         * Has the reader model, the device and the rebonding flag, but no bonder, like
         * BondFailedState.
         */
        public static final class CheckingBondStatusState extends PairingState {

            private final MirivoModel reader;

            private final Device bond;

            private final boolean rebonding;


            @Override
            public java.lang.String toString() {

                     return "CheckingBondStatus";
            }

            public final boolean isRebonding() {

                    return this.rebonding;
            }

            public final Device getBond() {

                    return this.bond;
            }

            public final MirivoModel getReader() {

                    return this.reader;
            }

            public CheckingBondStatusState(MirivoModel reader, Device bond, boolean rebonding) {
                    super(null);
                    this.reader = reader;
                    this.bond = bond;
                    this.rebonding = rebonding;
            }
        }

        /**
         * Pairs a reader model with a flag telling whether it is bonded; no device or bonder is
         * held.
         */
        public static final class InfoState extends PairingState {

            private final MirivoModel reader;

            private final boolean bonded;


            public final MirivoModel getReader() {

                    return this.reader;
            }

            public final boolean isBonded() {

                    return this.bonded;
            }

            @Override
            public java.lang.String toString() {

                    return "Info";
            }

            public InfoState(MirivoModel reader, boolean bonded) {
                    super(null);
                    this.reader = reader;
                    this.bonded = bonded;
            }
        }

        /**
         * The field names do not match their types. bond holds a list of Devices, not a single
         * one, and name holds the Scanner, read through getName. filtered is a separate flag
         * stored with them.
         */
        public static final class ScanningState extends PairingState {

            private final MirivoModel reader;

            private final List<Device> bond;

            private final boolean filtered;

            private final Scanner name;


            public ScanningState(MirivoModel reader, List<Device> bond, boolean filtered, Scanner name) {
                    super(null);
                    this.reader = reader;
                    this.bond = bond;
                    this.filtered = filtered;
                    this.name = name;
            }

            public final Scanner getName() {

                    return this.name;
            }

            public final boolean isFiltered() {

                    return this.filtered;
            }

            public final List<Device> getBond() {

                    return this.bond;
            }

            public final MirivoModel getReader() {

                    return this.reader;
            }

            @Override
            public java.lang.String toString() {

                    return "Scanning";
            }
        }

        /**
         * Holds a list of ConnectionState entries together with the ReaderListStore. The list has
         * the same element type as the one in ReaderListStore.ReadersState.
         */
        public static final class ReadersState extends PairingState {

            private final List<ConnectionState> readers;

            private final ReaderListStore readerStore;


            public ReadersState(List<? extends ConnectionState> readers, ReaderListStore readerStore) {
                    super(null);
                    // The cast lets a list of any ConnectionState subtype be passed in while
                    // getReaders returns List<ConnectionState>. The caller's list object itself is
                    // stored, so changes the caller later makes to it show through getReaders.
                    this.readers = (List<ConnectionState>) readers;
                    this.readerStore = readerStore;
            }

            public final List<ConnectionState> getReaders() {

                    return this.readers;
            }

            public final ReaderListStore getReaderStore() {

                    return this.readerStore;
            }

            @Override
            public java.lang.String toString() {

                    return "Readers";
            }
        }

        /**
         * Holds a model and a pairingMode flag. StartPairingModeState has the same two fields and
         * differs only by class and label.
         */
        public static final class ShowPowerOnInstructionsState extends PairingState {

            private final MirivoModel device;

            private final boolean pairingMode;

            public ShowPowerOnInstructionsState(MirivoModel device, boolean pairingMode) {
                    super(null);
                    this.device = device;
                    this.pairingMode = pairingMode;
            }

            public final boolean isPairingMode() {

                    return this.pairingMode;
            }

            public final MirivoModel getDevice() {

                    return this.device;
            }

            @Override
            public java.lang.String toString() {

                    return "ShowPowerOnInstructions";
            }
        }

        /**
         * Keeps the denied CardOption requirements next to another PairingState. The state held
         * before can therefore be read back through getPreModelPickerState.
         */
        public static final class RequirementsDeniedState extends PairingState {

            private final List<CardOption> requirements;

            private final PairingState preModelPickerState;


            public RequirementsDeniedState(List<? extends CardOption> requirements, PairingState preModelPickerState) {
                    super(null);
                    // The same widening cast as in ReadersState; the caller's list is kept by
                    // reference.
                    this.requirements = (List<CardOption>) requirements;
                    this.preModelPickerState = preModelPickerState;
            }

            public final List<CardOption> getRequirements() {

                    return this.requirements;
            }

            public final PairingState getPreModelPickerState() {

                    return this.preModelPickerState;
            }

            @Override
            public java.lang.String toString() {

                    return "RequirementsDenied";
            }
        }

        public static final class StartPairingModeState extends PairingState {

            private final MirivoModel device;

            private final boolean pairingMode;

            public StartPairingModeState(MirivoModel device, boolean pairingMode) {
                    super(null);
                    this.device = device;
                    this.pairingMode = pairingMode;
            }

            public final boolean isPairingMode() {

                    return this.pairingMode;
            }

            public final MirivoModel getDevice() {

                    return this.device;
            }

            @Override
            public java.lang.String toString() {

                    return "StartPairingMode";
            }
        }

        /**
         * Holds a list of ScanState entries and the ReaderModelPicker. LoadingModelsState carries
         * that same picker type without the list.
         */
        public static final class SelectModelState extends PairingState {

            private final List<ScanState> models;

            private final ReaderModelPicker picker;


            public SelectModelState(List<ScanState> models, ReaderModelPicker picker) {
                    super(null);
                    this.models = models;
                    this.picker = picker;
            }

            public final List<ScanState> getModels() {

                    return this.models;
            }

            public final ReaderModelPicker getPicker() {

                    return this.picker;
            }

            @Override
            public java.lang.String toString() {

                    return "SelectModel";
            }
        }

        /**
         * The names are crossed. The boolean field is called readerStore and is read by
         * isReaderStore, while the ReaderListStore sits in store yet is read by getReaderStore.
         */
        public static final class LoadingState extends PairingState {

            private final boolean readerStore;

            private final ReaderListStore store;


            public LoadingState(boolean readerStore, ReaderListStore store) {
                    super(null);
                    this.readerStore = readerStore;
                    this.store = store;
            }

            public final boolean isReaderStore() {

                    return this.readerStore;
            }

            public final ReaderListStore getReaderStore() {

                    return this.store;
            }

            @Override
            public java.lang.String toString() {

                    return "Loading";
            }
        }

        /**
         * Carries no data, so a single shared INSTANCE stands for it and the private constructor
         * stops others from being made; checks can use == as well as instanceof.
         */
        public static final class InitialState extends PairingState {

            public static final InitialState INSTANCE = new InitialState();


            @Override
            public java.lang.String toString() {

                     return "Initial";
            }

            private InitialState() {

                    super(null);
            }

        }

        /**
         * Also data-free and shared through INSTANCE, like InitialState.
         */
        public static final class InvalidState extends PairingState {

            public static final InvalidState INSTANCE = new InvalidState();


            @Override
            public java.lang.String toString() {

                     return "Invalid";
            }

            private InvalidState() {

                    super(null);
            }

        }

        /**
         * Holds only the picker, with no model list yet, unlike SelectModelState.
         */
        public static final class LoadingModelsState extends PairingState {

            private final ReaderModelPicker picker;


            public LoadingModelsState(ReaderModelPicker picker) {
                    super(null);
                    this.picker = picker;
            }

            public final ReaderModelPicker getPicker() {

                    return this.picker;
            }

            @Override
            public java.lang.String toString() {

                    return "LoadingModels";
            }
        }

    }

    /**
     * Root of the action set. It is closed the same way as PairingState: a private constructor,
     * reached by subclasses through the marker constructor.
     */
    public static abstract class PairingAction {

        private PairingAction() {
        }

        // Synthetic constructor used by the subclasses.
        public PairingAction(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Names the device to bond by an address string. Unlike the state labels, its toString
         * embeds that address in brackets, as ForgetAction also does.
         */
        public static final class BondDeviceAction extends PairingAction {

            private final String address;


            public BondDeviceAction(String address) {
                    super(null);
                    this.address = address;
            }

            public final String getAddress() {

                    return this.address;
            }

            @Override
            public String toString() {

                    return "BondDevice[" + address + "]";
            }
        }

        /**
         * Wraps a ReaderSession2.ReaderState so that the session's updates can enter the store
         * through dispatch like any other action.
         */
        public static final class ReadersManagerStateChangedAction extends PairingAction {

            private final ReaderSession2.ReaderState state;


            public ReadersManagerStateChangedAction(ReaderSession2.ReaderState state) {
                    super(null);
                    this.state = state;
            }

            public final ReaderSession2.ReaderState getState() {

                    return this.state;
            }

            @Override
            public String toString() {

                    // Shows only the wrapped state's simple class name, not its contents. A null
                    // state makes this call throw NullPointerException, and the other four
                    // state-change wrappers behave the same way.
                    return "ReadersManagerStateChanged[" + state.getClass().getSimpleName() + "]";
            }
        }

        /**
         * Data-free, so it is shared through INSTANCE; the same holds for Info, Start, Stop,
         * Continue, Return and ConnectReader.
         */
        public static final class ConfirmCodeAction extends PairingAction {

            public static final ConfirmCodeAction INSTANCE = new ConfirmCodeAction();

            private ConfirmCodeAction() {

                    super(null);
            }

            @Override
            public String toString() {

                    return "ConfirmCode";
            }
        }

        /**
         * Wraps a ReaderBonder.BondingState so bonder progress reaches the store through dispatch.
         */
        public static final class ReaderBonderStateChangedAction extends PairingAction {

            private final ReaderBonder.BondingState state;


            public ReaderBonderStateChangedAction(ReaderBonder.BondingState state) {
                    super(null);
                    this.state = state;
            }

            public final ReaderBonder.BondingState getState() {

                    return this.state;
            }

            @Override
            public String toString() {

                    return "ReaderBonderStateChanged[" + state.getClass().getSimpleName() + "]";
            }
        }

        public static final class InfoAction extends PairingAction {

            public static final InfoAction INSTANCE = new InfoAction();

            private InfoAction() {

                    super(null);
            }

            @Override
            public String toString() {

                    return "Info";
            }
        }

        public static final class StartAction extends PairingAction {

            public static final StartAction INSTANCE = new StartAction();

            private StartAction() {

                    super(null);
            }

            @Override
            public String toString() {

                    return "Start";
            }
        }

        public static final class StopAction extends PairingAction {

            public static final StopAction INSTANCE = new StopAction();

            private StopAction() {

                    super(null);
            }

            @Override
            public String toString() {

                    return "Stop";
            }
        }

        /**
         * Carries an address. ReaderListStore has its own ForgetAction with the same shape, so
         * code that refers to it has to qualify which nested class is meant.
         */
        public static final class ForgetAction extends PairingAction {

            private final String address;


            public ForgetAction(String address) {
                    super(null);
                    this.address = address;
            }

            public final String getAddress() {

                    return this.address;
            }

            @Override
            public String toString() {

                    return "Forget[" + address + "]";
            }
        }

        public static final class ContinueAction extends PairingAction {

            public static final ContinueAction INSTANCE = new ContinueAction();

            private ContinueAction() {

                    super(null);
            }

            @Override
            public String toString() {

                    return "Continue";
            }
        }

        public static final class ReturnAction extends PairingAction {

            public static final ReturnAction INSTANCE = new ReturnAction();

            private ReturnAction() {

                    super(null);
            }

            @Override
            public String toString() {

                    return "Return";
            }
        }

        /**
         * Wraps a ReaderListStore.ReaderListState so that list store updates reach this store
         * through dispatch.
         */
        public static final class ReadersInfoLoaderStateChangedAction extends PairingAction {

            private final ReaderListStore.ReaderListState state;


            public ReadersInfoLoaderStateChangedAction(ReaderListStore.ReaderListState state) {
                    super(null);
                    this.state = state;
            }

            public final ReaderListStore.ReaderListState getState() {

                    return this.state;
            }

            @Override
            public String toString() {

                    return "ReadersInfoLoaderStateChanged[" + state.getClass().getSimpleName() + "]";
            }
        }

        public static final class ConnectReaderAction extends PairingAction {

            public static final ConnectReaderAction INSTANCE = new ConnectReaderAction();

            private ConnectReaderAction() {

                    super(null);
            }

            @Override
            public String toString() {

                    return "ConnectReader";
            }
        }

        /**
         * Carries the chosen MirivoModel; toString embeds the model's own toString in brackets.
         */
        public static final class SelectModelAction extends PairingAction {

            private final MirivoModel model;


            public SelectModelAction(MirivoModel model) {
                    super(null);
                    this.model = model;
            }

            public final MirivoModel getModel() {

                    return this.model;
            }

            @Override
            public String toString() {

                    return "SelectModel[" + model + "]";
            }
        }

        /**
         * Wraps a Scanner.ScanState, the state type of the scanner that the scanner provider
         * creates.
         */
        public static final class ReaderScannerStateChangedAction extends PairingAction {

            private final Scanner.ScanState state;


            public ReaderScannerStateChangedAction(Scanner.ScanState state) {
                    super(null);
                    this.state = state;
            }

            public final Scanner.ScanState getState() {

                    return this.state;
            }

            @Override
            public String toString() {

                    return "ReaderScannerStateChanged[" + state.getClass().getSimpleName() + "]";
            }
        }

        /**
         * Wraps a ReaderModelPicker.PickerState, the state type of the picker that the model
         * picker provider creates.
         */
        public static final class ReaderModelPickerStateChangedAction extends PairingAction {

            private final ReaderModelPicker.PickerState state;


            public ReaderModelPickerStateChangedAction(ReaderModelPicker.PickerState state) {
                    super(null);
                    this.state = state;
            }

            public final ReaderModelPicker.PickerState getState() {

                    return this.state;
            }

            @Override
            public String toString() {

                    return "ReaderModelPickerStateChanged[" + state.getClass().getSimpleName() + "]";
            }
        }

    }

}
