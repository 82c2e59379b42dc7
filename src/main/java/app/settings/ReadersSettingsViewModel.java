/*
 * Runs a card-reader settings and pairing screen as a state machine: user Actions and updates from
 * a PairingStore both become Mutations, which are reduced into an immutable State kept in a
 * MutableState. Actions enter through dispatch, which posts them on the scheduler wrapped as
 * Mutation.Intent. Store states arrive through mutationHandler, which maps each PairingState to a
 * StateMutation. Both paths meet in applyMutation, which runs reduce inside stateHolder.update and
 * logs the transition. Most action handlers only forward a PairingAction to the store and keep the
 * state, so the store's next state drives the screen. The mutate callback subscribes to and starts
 * the store on Initial to Loading, and unsubscribes and stops it on entering Invalid.
 */
package app.settings;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

import app.cardreader.CardOption;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import logging.Logger;
import app.modelpicker.Device;
import app.modelpicker.PairingStore;
import app.modelpicker.ReaderBonder;
import app.modelpicker.ScanState;
import app.modelpicker.ScannerFactoryProvider;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import threads.Scheduler;
import printer.link.ConnectionState;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import ui.mvi.IntentProcessor;

public final class ReadersSettingsViewModel implements IntentProcessor<ReadersSettingsViewModel.State, ReadersSettingsViewModel.Action> {
    /**
     * The same object as stateHolder, exposed through getState under its read-only type.
     */
    private final ObservableState<State> state;
    /**
     * Holds the current State. Every change goes through update in applyMutation, and the
     * MutateReference callback given at creation passes old and new states to mutate.
     */
    private final MutableState<State> stateHolder;
    /**
     * Pairing store created from the factory in the constructor. Handlers and mutate send it
     * PairingActions, and its state stream feeds mutationHandler once mutate has subscribed it.
     */
    private final PairingStore effects;
    private final ScannerFactoryProvider service;
    /**
     * One scheduler serves both inputs: dispatch posts actions on it, and mutate subscribes
     * mutationHandler with it. Both kinds of mutation therefore reach applyMutation through the
     * same scheduler.
     */
    private final Scheduler dispatcher;
    // Translates pairing store states into state mutations of this view model
    private final ValueListener<PairingStore.PairingState> mutationHandler = new ValueListener<PairingStore.PairingState>() {
        @Override
        public void onChanged(PairingStore.PairingState value) {
            // Each store state yields one mutation. Several store states collapse into the same
            // mutation, which decides how the screen tells them apart.
            Mutation.StateMutation mutation;

            // InitialState, LoadingState and LoadingModelsState all become Loading, which
            // reduceMutation ignores, so the screen keeps its current state while the store is
            // loading.
            if (value instanceof PairingStore.PairingState.InitialState) {
                mutation = Mutation.StateMutation.Loading.INSTANCE;
            } else if (value instanceof PairingStore.PairingState.RequirementsDeniedState) {
                mutation = new Mutation.StateMutation.RequirementsDenied(((PairingStore.PairingState.RequirementsDeniedState) value).getRequirements());
            } else if (value instanceof PairingStore.PairingState.LoadingState) {
                mutation = Mutation.StateMutation.Loading.INSTANCE;
            } else if (value instanceof PairingStore.PairingState.ReadersState) {
                mutation = new Mutation.StateMutation.Readers(((PairingStore.PairingState.ReadersState) value).getReaders());
            } else if (value instanceof PairingStore.PairingState.LoadingModelsState) {
                mutation = Mutation.StateMutation.Loading.INSTANCE;
            } else if (value instanceof PairingStore.PairingState.SelectModelState) {
                mutation = new Mutation.StateMutation.SelectModel(((PairingStore.PairingState.SelectModelState) value).getModels());
            } else if (value instanceof PairingStore.PairingState.ShowPowerOnInstructionsState) {
                mutation = new Mutation.StateMutation.ShowPowerOnInstructions(((PairingStore.PairingState.ShowPowerOnInstructionsState) value).getDevice());
            } else if (value instanceof PairingStore.PairingState.StartPairingModeState) {
                mutation = new Mutation.StateMutation.ShowPairingModeInstructions(((PairingStore.PairingState.StartPairingModeState) value).getDevice());
            } else if (value instanceof PairingStore.PairingState.ScanningState) {
                // The reader model is passed through unchanged; only the bond list is narrowed
                // below.
                PairingStore.PairingState.ScanningState scanningState = (PairingStore.PairingState.ScanningState) value;
                MirivoModel reader = scanningState.getReader();
                Iterable bonds = scanningState.getBond();
                // Only powered-on devices are shown
                ArrayList poweredOn = new ArrayList<>();
                // Each element is cast to Device and kept in its original order. If no device is
                // powered on, a Scanning mutation is still sent, with an empty list.
                for (Object bond : bonds) {
                    if (((Device) bond).isPowerOn()) {
                        poweredOn.add(bond);
                    }
                }
                // The filtered flag is copied from the store unchanged.
                mutation = new Mutation.StateMutation.Scanning(reader, poweredOn, scanningState.isFiltered());
            } else if (value instanceof PairingStore.PairingState.CheckingBondStatusState) {
                // Both CheckingBondStatusState and BondingState turn into a Bonding mutation, so
                // the screen shows the two store phases the same way.
                PairingStore.PairingState.CheckingBondStatusState checkingBondStatusState = (PairingStore.PairingState.CheckingBondStatusState) value;
                mutation = new Mutation.StateMutation.Bonding(checkingBondStatusState.getReader(), checkingBondStatusState.getBond());
            } else if (value instanceof PairingStore.PairingState.BondingState) {
                PairingStore.PairingState.BondingState bondingState = (PairingStore.PairingState.BondingState) value;
                mutation = new Mutation.StateMutation.Bonding(bondingState.getReader(), bondingState.getBond());
            } else if (value instanceof PairingStore.PairingState.AdvertisingStopNeededState) {
                PairingStore.PairingState.AdvertisingStopNeededState advertisingStopNeededState = (PairingStore.PairingState.AdvertisingStopNeededState) value;
                mutation = new Mutation.StateMutation.AdvertisingStopNeeded(advertisingStopNeededState.getReader(), advertisingStopNeededState.getBond());
            } else if (value instanceof PairingStore.PairingState.ConfirmCodeState) {
                PairingStore.PairingState.ConfirmCodeState confirmCodeState = (PairingStore.PairingState.ConfirmCodeState) value;
                // The code stays an int here. reduceMutation formats it with formatCode when it
                // builds State.ConfirmCode.
                mutation = new Mutation.StateMutation.ConfirmCode(confirmCodeState.getCode(), confirmCodeState.getReader(), confirmCodeState.getBond());
            } else if (value instanceof PairingStore.PairingState.ConfirmCodeOnReaderState) {
                PairingStore.PairingState.ConfirmCodeOnReaderState confirmCodeOnReaderState = (PairingStore.PairingState.ConfirmCodeOnReaderState) value;
                // Same shape as ConfirmCode. The two mutations differ only by type, which picks a
                // different State in reduceMutation.
                mutation = new Mutation.StateMutation.ConfirmCodeOnReader(confirmCodeOnReaderState.getCode(), confirmCodeOnReaderState.getReader(), confirmCodeOnReaderState.getBond());
            } else if (value instanceof PairingStore.PairingState.FinalizingBondingState) {
                PairingStore.PairingState.FinalizingBondingState finalizingBondingState = (PairingStore.PairingState.FinalizingBondingState) value;
                mutation = new Mutation.StateMutation.FinalizingBonding(finalizingBondingState.getReader(), finalizingBondingState.getBond());
            } else if (value instanceof PairingStore.PairingState.BondSuccessState) {
                PairingStore.PairingState.BondSuccessState bondSuccessState = (PairingStore.PairingState.BondSuccessState) value;
                // The store's name goes into the mutation's address slot, and its device goes into
                // the CardReaderInfo result.
                mutation = new Mutation.StateMutation.BondSuccess(bondSuccessState.getName(), bondSuccessState.getDevice());
            } else if (value instanceof PairingStore.PairingState.BondFailedState) {
                PairingStore.PairingState.BondFailedState bondFailedState = (PairingStore.PairingState.BondFailedState) value;
                mutation = new Mutation.StateMutation.BondFailed(bondFailedState.getReason(), bondFailedState.getReader(), bondFailedState.getBond());
            } else if (value instanceof PairingStore.PairingState.InvalidState) {
                mutation = Mutation.StateMutation.Invalid.INSTANCE;
            } else if (value instanceof PairingStore.PairingState.InfoState) {
                mutation = new Mutation.StateMutation.Info(((PairingStore.PairingState.InfoState) value).getReader());
            } else {
                // A PairingState subtype with no branch here throws, so each new store state needs
                // its own branch.
                NoWhenBranchMatchedException noWhenBranchMatchedException = new NoWhenBranchMatchedException();
                throw noWhenBranchMatchedException;
            }
            // Store updates take the same path as user actions, through applyMutation into
            // stateHolder.update.
            sendMutation(ReadersSettingsViewModel.this, mutation);
        }
    };

    /**
     * Input to reduce: either an Intent wrapping a user Action or a StateMutation derived from a
     * store state. Subclasses call super(null), which selects the public marker constructor. That
     * constructor delegates to the private one, so only types nested in this class extend
     * Mutation.
     */
    public abstract static class Mutation {
        private Mutation() {
        }

        public Mutation(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Wraps a user Action so that handleAction processes it in the same update step as store
         * mutations.
         */
        public static final class Intent extends Mutation {
            private final Action action;

            public Intent(Action action) {
                super(null);
                this.action = action;
            }

            public final Action getAction() {
                return this.action;
            }

            @Override
            public String toString() {
                // The debug log in applyMutation prints this form, for example "Intent[Start]".
                return "Intent[" + this.action + "]";
            }
        }

        /**
         * Store-derived mutations. Each one has a State of the same name that reduceMutation
         * builds from it. ReaderInfo and Initial have no mutation and are reached only through
         * actions or construction.
         */
        public abstract static class StateMutation extends Mutation {
            private StateMutation() {
                super(null);
            }

            public StateMutation(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Produced from the store's InvalidState. reduceMutation turns it into State.Invalid
             * from any state, and that transition makes mutate unsubscribe from and stop the
             * store.
             */
            public static final class Invalid extends StateMutation {
                public static final Invalid INSTANCE = new Invalid();

                private Invalid() {
                    super(null);
                }

                @Override
                public String toString() {
                    return "Invalid";
                }
            }

            /**
             * reduceMutation returns the current state for this mutation. State.Loading is
             * therefore entered only through the Start action and never through a store update.
             */
            public static final class Loading extends StateMutation {
                public static final Loading INSTANCE = new Loading();

                private Loading() {
                    super(null);
                }

                @Override
                public String toString() {
                    return "Loading";
                }
            }

            /**
             * Carries the requirements the store reported as denied. The wildcard list is cast and
             * kept as the same reference.
             */
            public static final class RequirementsDenied extends StateMutation {
                private final List<CardOption> requirements;

                public RequirementsDenied(List<? extends CardOption> list) {
                    super(null);
                    this.requirements = (List<CardOption>) list;
                }

                public final List<CardOption> getRequirements() {
                    return this.requirements;
                }

                @Override
                public String toString() {
                    return "RequirementsDenied";
                }
            }

            /**
             * Carries the store's reader list. Its names are matched when a ReaderInfo state is
             * refreshed in reduceMutation.
             */
            public static final class Readers extends StateMutation {
                private final List<ConnectionState> readers;

                public Readers(List<? extends ConnectionState> list) {
                    super(null);
                    this.readers = (List<ConnectionState>) list;
                }

                public final List<ConnectionState> getReaders() {
                    return this.readers;
                }

                @Override
                public String toString() {
                    return "Readers";
                }
            }

            /**
             * Models the store offers for choosing. They become State.SelectModel, the only state
             * where the SelectModel action goes on to the store.
             */
            public static final class SelectModel extends StateMutation {
                private final List<ScanState> models;

                public SelectModel(List<ScanState> list) {
                    super(null);
                    this.models = list;
                }

                public final List<ScanState> getModels() {
                    return this.models;
                }

                @Override
                public String toString() {
                    return "SelectModel";
                }
            }

            /**
             * Model whose pairing-mode instructions are shown, from the store's
             * StartPairingModeState.
             */
            public static final class ShowPairingModeInstructions extends StateMutation {
                private final MirivoModel instructions;

                public ShowPairingModeInstructions(MirivoModel reader) {
                    super(null);
                    this.instructions = reader;
                }

                public final MirivoModel getInstructions() {
                    return this.instructions;
                }

                @Override
                public String toString() {
                    return "ShowPairingModeInstructions";
                }
            }

            /**
             * Model whose power-on instructions are shown, from the store's
             * ShowPowerOnInstructionsState.
             */
            public static final class ShowPowerOnInstructions extends StateMutation {
                private final MirivoModel instructions;

                public ShowPowerOnInstructions(MirivoModel reader) {
                    super(null);
                    this.instructions = reader;
                }

                public final MirivoModel getInstructions() {
                    return this.instructions;
                }

                @Override
                public String toString() {
                    return "ShowPowerOnInstructions";
                }
            }

            /**
             * The readers list already holds only powered-on devices, filtered in mutationHandler.
             * The device and the filtered flag come from the store's scanning state.
             */
            public static final class Scanning extends StateMutation {
                private final MirivoModel device;
                private final boolean filtered;
                private final List<Device> readers;

                public Scanning(MirivoModel device, List<Device> readers, boolean filtered) {
                    super(null);
                    this.device = device;
                    this.readers = readers;
                    this.filtered = filtered;
                }

                public final List<Device> getReaders() {
                    return this.readers;
                }

                public final MirivoModel getDevice() {
                    return this.device;
                }

                public final boolean isFiltered() {
                    return this.filtered;
                }

                @Override
                public String toString() {
                    return "Scanning";
                }
            }

            /**
             * Shared by the checking-bond-status and bonding store states. It pairs the chosen
             * model with the device being bonded.
             */
            public static final class Bonding extends StateMutation {
                private final MirivoModel device;
                private final Device reader;

                public Bonding(MirivoModel model, Device device) {
                    super(null);
                    this.device = model;
                    this.reader = device;
                }

                public final Device getReader() {
                    return this.reader;
                }

                public final MirivoModel getDevice() {
                    return this.device;
                }

                @Override
                public String toString() {
                    return "Bonding";
                }
            }

            /**
             * Built from the store's AdvertisingStopNeededState, with the same model and device
             * pair as Bonding.
             */
            public static final class AdvertisingStopNeeded extends StateMutation {
                private final MirivoModel device;
                private final Device reader;

                public AdvertisingStopNeeded(MirivoModel model, Device device) {
                    super(null);
                    this.device = model;
                    this.reader = device;
                }

                public final Device getReader() {
                    return this.reader;
                }

                public final MirivoModel getDevice() {
                    return this.device;
                }

                @Override
                public String toString() {
                    return "AdvertisingStopNeeded";
                }
            }

            /**
             * Holds the raw int code. The State of the same name holds the formatted text, e.g. 42
             * becomes "000 042".
             */
            public static final class ConfirmCode extends StateMutation {
                private final int code;
                private final MirivoModel device;
                private final Device reader;

                public ConfirmCode(int i, MirivoModel model, Device device) {
                    super(null);
                    this.code = i;
                    this.device = model;
                    this.reader = device;
                }

                public final int getCode() {
                    return this.code;
                }

                public final MirivoModel getDevice() {
                    return this.device;
                }

                public final Device getReader() {
                    return this.reader;
                }

                @Override
                public String toString() {
                    return "ConfirmCode";
                }
            }

            /**
             * Same data as ConfirmCode, but it leads to State.ConfirmCodeOnReader, where the
             * ConfirmCode action is not forwarded to the store.
             */
            public static final class ConfirmCodeOnReader extends StateMutation {
                private final int code;
                private final MirivoModel device;
                private final Device reader;

                public ConfirmCodeOnReader(int i, MirivoModel model, Device device) {
                    super(null);
                    this.code = i;
                    this.device = model;
                    this.reader = device;
                }

                public final int getCode() {
                    return this.code;
                }

                public final MirivoModel getDevice() {
                    return this.device;
                }

                public final Device getReader() {
                    return this.reader;
                }

                @Override
                public String toString() {
                    return "ConfirmCodeOnReader";
                }
            }

            /**
             * Built from the store's FinalizingBondingState, with the same model and device pair
             * as Bonding.
             */
            public static final class FinalizingBonding extends StateMutation {
                private final MirivoModel device;
                private final Device reader;

                public FinalizingBonding(MirivoModel model, Device device) {
                    super(null);
                    this.device = model;
                    this.reader = device;
                }

                public final Device getReader() {
                    return this.reader;
                }

                public final MirivoModel getDevice() {
                    return this.device;
                }

                @Override
                public String toString() {
                    return "FinalizingBonding";
                }
            }

            /**
             * address holds the store's name for the bonded reader, and result holds its
             * CardReaderInfo.
             */
            public static final class BondSuccess extends StateMutation {
                private final String address;
                private final CardReaderInfo result;

                public BondSuccess(String str, CardReaderInfo cardReaderInfo) {
                    super(null);
                    this.address = str;
                    this.result = cardReaderInfo;
                }

                public final CardReaderInfo getResult() {
                    return this.result;
                }

                public final String getAddress() {
                    return this.address;
                }

                @Override
                public String toString() {
                    return "BondSuccess";
                }
            }

            /**
             * toString includes the error, so the transition log shows why bonding failed.
             */
            public static final class BondFailed extends StateMutation {
                private final ReaderBonder.BondingError error;
                private final MirivoModel device;
                private final Device reader;

                public BondFailed(ReaderBonder.BondingError error, MirivoModel model, Device device) {
                    super(null);
                    this.error = error;
                    this.device = model;
                    this.reader = device;
                }

                public final Device getReader() {
                    return this.reader;
                }

                public final ReaderBonder.BondingError getError() {
                    return this.error;
                }

                public final MirivoModel getDevice() {
                    return this.device;
                }

                @Override
                public String toString() {
                    return "BondFailed[" + this.error + "]";
                }
            }

            /**
             * Model the store reports in its InfoState. The Info action requests it only while the
             * screen is Scanning.
             */
            public static final class Info extends StateMutation {
                private final MirivoModel device;

                public Info(MirivoModel model) {
                    super(null);
                    this.device = model;
                }

                public final MirivoModel getDevice() {
                    return this.device;
                }

                @Override
                public String toString() {
                    return "Info";
                }
            }
        }
    }

    /**
     * Screen state stored in stateHolder. Each subclass has only final fields set in its
     * constructor, and the data-free ones are singletons. Lists are kept as the references passed
     * in.
     */
    public abstract static class State {
        private State() {
        }

        public State(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Entered through the Stop action or the store's InvalidState. Start cannot leave it
         * because handleStart accepts only Initial, so a stopped view model stays stopped.
         */
        public static final class Invalid extends State {
            public static final Invalid INSTANCE = new Invalid();

            private Invalid() {
                super(null);
            }

            @Override
            public String toString() {
                return "Invalid";
            }
        }

        /**
         * Reached only from Initial through Start. The store's loading states keep whatever state
         * is current and do not lead here.
         */
        public static final class Loading extends State {
            public static final Loading INSTANCE = new Loading();

            private Loading() {
                super(null);
            }

            @Override
            public String toString() {
                return "Loading";
            }
        }

        /**
         * Shows requirements the store reported as denied. No action handler checks for this
         * state.
         */
        public static final class RequirementsDenied extends State {
            private final List<CardOption> requirements;

            public RequirementsDenied(List<? extends CardOption> list) {
                super(null);
                this.requirements = (List<CardOption>) list;
            }

            public final List<CardOption> getRequirements() {
                return this.requirements;
            }

            @Override
            public String toString() {
                return "RequirementsDenied";
            }
        }

        /**
         * The list of known readers. SelectReader and ConnectReader take effect only in this
         * state.
         */
        public static final class Readers extends State {
            private final List<ConnectionState> readers;

            public Readers(List<? extends ConnectionState> list) {
                super(null);
                this.readers = (List<ConnectionState>) list;
            }

            public final List<ConnectionState> getReaders() {
                return this.readers;
            }

            @Override
            public String toString() {
                return "Readers";
            }
        }

        /**
         * One reader chosen from the list, together with the full list, so Return can restore
         * Readers locally without asking the store. handleSelectReader builds it, and a Readers
         * mutation refreshes it.
         */
        public static final class ReaderInfo extends State {
            private final ConnectionState reader;
            private final List<ConnectionState> readers;

            public ReaderInfo(ConnectionState connectionState, List<? extends ConnectionState> list) {
                super(null);
                this.reader = connectionState;
                this.readers = (List<ConnectionState>) list;
            }

            public final ConnectionState getReader() {
                return this.reader;
            }

            public final List<ConnectionState> getReaders() {
                return this.readers;
            }

            @Override
            public String toString() {
                // Calls getName on the reader. The code paths shown here build ReaderInfo only
                // from a reader found in a list.
                return "ReaderInfo[" + this.reader.getName() + "]";
            }
        }

        /**
         * Offers models for the user to pick. A SelectModel action reaches the store only in this
         * state.
         */
        public static final class SelectModel extends State {
            private final List<ScanState> models;

            public SelectModel(List<ScanState> list) {
                super(null);
                this.models = list;
            }

            public final List<ScanState> getModels() {
                return this.models;
            }

            @Override
            public String toString() {
                return "SelectModel";
            }
        }

        /**
         * Shows pairing-mode instructions for the model. Continue and Return are forwarded from
         * here, as from any state.
         */
        public static final class ShowPairingModeInstructions extends State {
            private final MirivoModel instructions;

            public ShowPairingModeInstructions(MirivoModel reader) {
                super(null);
                this.instructions = reader;
            }

            public final MirivoModel getInstructions() {
                return this.instructions;
            }

            @Override
            public String toString() {
                return "ShowPairingModeInstructions";
            }
        }

        /**
         * Shows power-on instructions for the model. Continue and Return are forwarded from here,
         * as from any state.
         */
        public static final class ShowPowerOnInstructions extends State {
            private final MirivoModel instructions;

            public ShowPowerOnInstructions(MirivoModel reader) {
                super(null);
                this.instructions = reader;
            }

            public final MirivoModel getInstructions() {
                return this.instructions;
            }

            @Override
            public String toString() {
                return "ShowPowerOnInstructions";
            }
        }

        /**
         * Shows powered-on devices found by the scan. BondDevice and Info take effect only in this
         * state.
         */
        public static final class Scanning extends State {
            private final MirivoModel device;
            private final boolean filtered;
            private final List<Device> readers;

            public Scanning(MirivoModel device, List<Device> readers, boolean filtered) {
                super(null);
                this.device = device;
                this.readers = readers;
                this.filtered = filtered;
            }

            public final List<Device> getReaders() {
                return this.readers;
            }

            public final MirivoModel getDevice() {
                return this.device;
            }

            public final boolean isFiltered() {
                return this.filtered;
            }

            @Override
            public String toString() {
                return "Scanning";
            }
        }

        /**
         * Bonding in progress for a device of the given model. No handler checks for this state.
         */
        public static final class Bonding extends State {
            private final MirivoModel device;
            private final Device reader;

            public Bonding(MirivoModel model, Device device) {
                super(null);
                this.device = model;
                this.reader = device;
            }

            public final Device getReader() {
                return this.reader;
            }

            public final MirivoModel getDevice() {
                return this.device;
            }

            @Override
            public String toString() {
                return "Bonding";
            }
        }

        /**
         * The store needs the device to stop advertising first. No handler checks for this state.
         */
        public static final class AdvertisingStopNeeded extends State {
            private final MirivoModel device;
            private final Device reader;

            public AdvertisingStopNeeded(MirivoModel model, Device device) {
                super(null);
                this.device = model;
                this.reader = device;
            }

            public final Device getReader() {
                return this.reader;
            }

            public final MirivoModel getDevice() {
                return this.device;
            }

            @Override
            public String toString() {
                return "AdvertisingStopNeeded";
            }
        }

        /**
         * code is already formatted, e.g. "012 345". The ConfirmCode action reaches the store only
         * here, not from ConfirmCodeOnReader.
         */
        public static final class ConfirmCode extends State {
            private final String code;
            private final MirivoModel device;
            private final Device reader;

            public ConfirmCode(String str, MirivoModel model, Device device) {
                super(null);
                this.code = str;
                this.device = model;
                this.reader = device;
            }

            public final String getCode() {
                return this.code;
            }

            public final Device getReader() {
                return this.reader;
            }

            public final MirivoModel getDevice() {
                return this.device;
            }

            @Override
            public String toString() {
                return "ConfirmCode";
            }
        }

        /**
         * The code is confirmed on the reader itself. No handler checks for this state, so from
         * here only actions that are forwarded unconditionally reach the store.
         */
        public static final class ConfirmCodeOnReader extends State {
            private final String code;
            private final MirivoModel device;
            private final Device reader;

            public ConfirmCodeOnReader(String str, MirivoModel model, Device device) {
                super(null);
                this.code = str;
                this.device = model;
                this.reader = device;
            }

            public final String getCode() {
                return this.code;
            }

            public final Device getReader() {
                return this.reader;
            }

            public final MirivoModel getDevice() {
                return this.device;
            }

            @Override
            public String toString() {
                return "ConfirmCodeOnReader";
            }
        }

        /**
         * The bond is being finalized. No handler checks for this state.
         */
        public static final class FinalizingBonding extends State {
            private final MirivoModel device;
            private final Device reader;

            public FinalizingBonding(MirivoModel model, Device device) {
                super(null);
                this.device = model;
                this.reader = device;
            }

            public final Device getReader() {
                return this.reader;
            }

            public final MirivoModel getDevice() {
                return this.device;
            }

            @Override
            public String toString() {
                return "FinalizingBonding";
            }
        }

        /**
         * Holds the bonded reader's CardReaderInfo, and also the address passed in by
         * reduceMutation.
         */
        public static final class BondSuccess extends State {
            private final String address;
            private final CardReaderInfo result;

            public BondSuccess(String str, CardReaderInfo cardReaderInfo) {
                super(null);
                this.address = str;
                this.result = cardReaderInfo;
            }

            public final CardReaderInfo getResult() {
                return this.result;
            }

            @Override
            public String toString() {
                return "BondSuccess";
            }
        }

        /**
         * Holds the failure reason with the model and device. toString includes the error for the
         * transition log.
         */
        public static final class BondFailed extends State {
            private final ReaderBonder.BondingError error;
            private final MirivoModel device;
            private final Device reader;

            public BondFailed(ReaderBonder.BondingError error, MirivoModel model, Device device) {
                super(null);
                this.error = error;
                this.device = model;
                this.reader = device;
            }

            public final Device getReader() {
                return this.reader;
            }

            public final ReaderBonder.BondingError getError() {
                return this.error;
            }

            public final MirivoModel getDevice() {
                return this.device;
            }

            @Override
            public String toString() {
                return "BondFailed[" + this.error + "]";
            }
        }

        /**
         * Shows info for the model the store returned after an Info action.
         */
        public static final class Info extends State {
            private final MirivoModel device;

            public Info(MirivoModel model) {
                super(null);
                this.device = model;
            }

            public final MirivoModel getDevice() {
                return this.device;
            }

            @Override
            public String toString() {
                return "Info";
            }
        }

        /**
         * The value stateHolder starts with. It is the only state from which Start moves on, and
         * nothing moves back to it.
         */
        public static final class Initial extends State {
            public static final Initial INSTANCE = new Initial();

            private Initial() {
                super(null);
            }

            @Override
            public String toString() {
                return "Initial";
            }
        }
    }

    /**
     * User intents passed to dispatch. handleAction sends each type to its own handler, and that
     * handler checks whether the current state accepts it.
     */
    public abstract static class Action {
        private Action() {
        }

        public Action(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Moves Initial to Loading. mutate sees that transition and starts the store.
         */
        public static final class Start extends Action {
            public static final Start INSTANCE = new Start();

            private Start() {
                super(null);
            }

            @Override
            public String toString() {
                return "Start";
            }
        }

        /**
         * Moves any state to Invalid, which stops the store unless the state was already Invalid.
         */
        public static final class Stop extends Action {
            public static final Stop INSTANCE = new Stop();

            private Stop() {
                super(null);
            }

            @Override
            public String toString() {
                return "Stop";
            }
        }

        /**
         * readerId is compared with ConnectionState.getName, not with any other identifier.
         */
        public static final class SelectReader extends Action {
            private final String readerId;

            public SelectReader(String str) {
                super(null);
                this.readerId = str;
            }

            public final String getReaderId() {
                return this.readerId;
            }

            @Override
            public String toString() {
                return "SelectReader[" + this.readerId + "]";
            }
        }

        /**
         * Forgets the reader shown in ReaderInfo, identified by its name.
         */
        public static final class ForgetReader extends Action {
            public static final ForgetReader INSTANCE = new ForgetReader();

            private ForgetReader() {
                super(null);
            }

            @Override
            public String toString() {
                return "ForgetReader";
            }
        }

        public static final class ConnectReader extends Action {
            public static final ConnectReader INSTANCE = new ConnectReader();

            private ConnectReader() {
                super(null);
            }

            @Override
            public String toString() {
                return "ConnectReader";
            }
        }

        /**
         * Goes back locally from ReaderInfo. In every other state it is forwarded to the store as
         * ReturnAction.
         */
        public static final class Return extends Action {
            public static final Return INSTANCE = new Return();

            private Return() {
                super(null);
            }

            @Override
            public String toString() {
                return "Return";
            }
        }

        /**
         * Forwarded to the store in every state. The store decides what continuing means.
         */
        public static final class Continue extends Action {
            public static final Continue INSTANCE = new Continue();

            private Continue() {
                super(null);
            }

            @Override
            public String toString() {
                return "Continue";
            }
        }

        /**
         * The model the user picked, forwarded only while the state is SelectModel.
         */
        public static final class SelectModel extends Action {
            private final MirivoModel device;

            public SelectModel(MirivoModel model) {
                super(null);
                this.device = model;
            }

            public final MirivoModel getDevice() {
                return this.device;
            }

            @Override
            public String toString() {
                return "SelectModel[" + this.device + "]";
            }
        }

        /**
         * Address of the scanned device to bond, forwarded only while the state is Scanning.
         */
        public static final class BondDevice extends Action {
            private final String address;

            public BondDevice(String str) {
                super(null);
                this.address = str;
            }

            public final String getAddress() {
                return this.address;
            }

            @Override
            public String toString() {
                return "BondDevice[" + this.address + "]";
            }
        }

        /**
         * Confirms the displayed code. Forwarded only while the state is ConfirmCode.
         */
        public static final class ConfirmCode extends Action {
            public static final ConfirmCode INSTANCE = new ConfirmCode();

            private ConfirmCode() {
                super(null);
            }

            @Override
            public String toString() {
                return "ConfirmCode";
            }
        }

        /**
         * Asks the store for info. Forwarded only while the state is Scanning.
         */
        public static final class Info extends Action {
            public static final Info INSTANCE = new Info();

            private Info() {
                super(null);
            }

            @Override
            public String toString() {
                return "Info";
            }
        }
    }

    /**
     * Creates the store from the factory and seeds stateHolder with Initial. The store is neither
     * subscribed nor started until a Start action moves the state to Loading.
     */
    public ReadersSettingsViewModel(ScannerFactoryProvider scannerFactory,
                                    Scheduler scheduler) {
        this.service = scannerFactory;
        this.dispatcher = scheduler;

        this.effects = scannerFactory.createScanner();

        // MutateReference(this) binds mutate to this instance as the holder's callback, which
        // receives the old and new states.
        stateHolder = MutableState.Companion.create(State.Initial.INSTANCE, new MutateReference(this));
        state = stateHolder;
    }

    public ReadersSettingsViewModel(ScannerFactoryProvider scannerFactoryProvider,
                                    Scheduler scheduler, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // If bit 2 of the mask is set, the scheduler argument is ignored and
        // Scheduler.INSTANCE.getDefault() is used instead. For example, i = 2 uses the default
        // scheduler, and i = 0 uses the one passed in. The marker is unused.
        this(scannerFactoryProvider, (i & 2) != 0 ? Scheduler.INSTANCE.getDefault() : scheduler);
    }

    /**
     * The shared route into applyMutation for both mutationHandler and the dispatch emitter.
     */
    public static final void sendMutation(ReadersSettingsViewModel viewModel, Mutation mutation) {
        viewModel.applyMutation(mutation);
    }

    /**
     * Wraps reduce in a one-argument function and hands it to stateHolder.update. The reduction
     * therefore runs against whatever state the holder supplies as current, and any store dispatch
     * made by a handler happens during that update.
     */
    private final void applyMutation(Mutation mutation) {
        final class MutationReducer extends Lambda<State> implements Function1<State, State> {
            public MutationReducer() {
                super(1);
            }

            @Override
            public final State invoke(State oldState) {
                State newState = ReadersSettingsViewModel.this.reduce(oldState, mutation);
                // Logs each step at debug level, for example "State: Initial -> Loading Action:
                // Intent[Start]".
                ReadersSettingsProvider.getSettings(Logger.Companion).debug("State: " + oldState + " -> " + newState + " Action: " + mutation);
                return newState;
            }
        }
        this.stateHolder.update(new MutationReducer());
    }

    /**
     * Sends Intents to handleAction and StateMutations to reduceMutation. Any other Mutation
     * subtype throws NoWhenBranchMatchedException.
     */
    public final State reduce(State state, Mutation mutation) {
        State newState;
        if (mutation instanceof Mutation.Intent) {
            newState = handleAction(state, ((Mutation.Intent) mutation).getAction());
        } else {
            if (!(mutation instanceof Mutation.StateMutation)) {
                throw new NoWhenBranchMatchedException();
            }
            newState = reduceMutation(state, (Mutation.StateMutation) mutation);
        }
        return newState;
    }

    /**
     * Every mutation except Loading and Readers replaces the state no matter what the current
     * state is. For example, a BondFailed mutation that arrives while Readers is shown still
     * yields State.BondFailed.
     */
    private State reduceMutation(State state, Mutation.StateMutation mutation) {
        if (mutation instanceof Mutation.StateMutation.Loading) {
            // A loading mutation leaves the state unchanged
        } else if (mutation instanceof Mutation.StateMutation.Readers) {
            // The refresh keeps ReaderInfo but swaps in the new entry. If "A" is shown and the new
            // list is [A', B], the result is ReaderInfo(A', [A', B]). If the new list is [B], the
            // result falls back to Readers([B]).
            if (state instanceof State.ReaderInfo) {
                Mutation.StateMutation.Readers readers = (Mutation.StateMutation.Readers) mutation;
                // Keep showing the selected reader if it is still in the list
                ConnectionState found = null;
                for (ConnectionState reader : readers.getReaders()) {
                    // Intrinsics.areEqual compares the names with equals and treats two nulls as
                    // equal. The first match wins.
                    if (Intrinsics.areEqual(reader.getName(), ((State.ReaderInfo) state).getReader().getName())) {
                        found = reader;
                        break;
                    }
                }
                if (found != null)
                    state = new State.ReaderInfo(found, readers.getReaders());
                else
                    state = new State.Readers(readers.getReaders());
            } else {
                // In any state other than ReaderInfo, a reader list always shows the plain list.
                state = new State.Readers(((Mutation.StateMutation.Readers) mutation).getReaders());
            }
        } else if (mutation instanceof Mutation.StateMutation.SelectModel) {
            state = new State.SelectModel(((Mutation.StateMutation.SelectModel) mutation).getModels());
        } else if (mutation instanceof Mutation.StateMutation.ShowPowerOnInstructions) {
            state = new State.ShowPowerOnInstructions(((Mutation.StateMutation.ShowPowerOnInstructions) mutation).getInstructions());
        } else if (mutation instanceof Mutation.StateMutation.ShowPairingModeInstructions) {
            state = new State.ShowPairingModeInstructions(((Mutation.StateMutation.ShowPairingModeInstructions) mutation).getInstructions());
        } else if (mutation instanceof Mutation.StateMutation.Scanning) {
            Mutation.StateMutation.Scanning scanning = (Mutation.StateMutation.Scanning) mutation;
            state = new State.Scanning(scanning.getDevice(), scanning.getReaders(), scanning.isFiltered());
        } else if (mutation instanceof Mutation.StateMutation.Bonding) {
            Mutation.StateMutation.Bonding bonding = (Mutation.StateMutation.Bonding) mutation;
            state = new State.Bonding(bonding.getDevice(), bonding.getReader());
        } else if (mutation instanceof Mutation.StateMutation.AdvertisingStopNeeded) {
            Mutation.StateMutation.AdvertisingStopNeeded advertisingStopNeeded = (Mutation.StateMutation.AdvertisingStopNeeded) mutation;
            state = new State.AdvertisingStopNeeded(advertisingStopNeeded.getDevice(), advertisingStopNeeded.getReader());
        } else if (mutation instanceof Mutation.StateMutation.ConfirmCode) {
            Mutation.StateMutation.ConfirmCode confirmCode = (Mutation.StateMutation.ConfirmCode) mutation;
            // The int code is formatted here, for example 42 becomes "000 042".
            state = new State.ConfirmCode(formatCode(confirmCode.getCode()), confirmCode.getDevice(), confirmCode.getReader());
        } else if (mutation instanceof Mutation.StateMutation.ConfirmCodeOnReader) {
            Mutation.StateMutation.ConfirmCodeOnReader confirmCodeOnReader = (Mutation.StateMutation.ConfirmCodeOnReader) mutation;
            state = new State.ConfirmCodeOnReader(formatCode(confirmCodeOnReader.getCode()), confirmCodeOnReader.getDevice(), confirmCodeOnReader.getReader());
        } else if (mutation instanceof Mutation.StateMutation.FinalizingBonding) {
            Mutation.StateMutation.FinalizingBonding finalizingBonding = (Mutation.StateMutation.FinalizingBonding) mutation;
            state = new State.FinalizingBonding(finalizingBonding.getDevice(), finalizingBonding.getReader());
        } else if (mutation instanceof Mutation.StateMutation.BondSuccess) {
            Mutation.StateMutation.BondSuccess bondSuccess = (Mutation.StateMutation.BondSuccess) mutation;
            state = new State.BondSuccess(bondSuccess.getAddress(), bondSuccess.getResult());
        } else if (mutation instanceof Mutation.StateMutation.BondFailed) {
            Mutation.StateMutation.BondFailed bondFailed = (Mutation.StateMutation.BondFailed) mutation;
            state = new State.BondFailed(bondFailed.getError(), bondFailed.getDevice(), bondFailed.getReader());
        } else if (mutation instanceof Mutation.StateMutation.RequirementsDenied) {
            state = new State.RequirementsDenied(((Mutation.StateMutation.RequirementsDenied) mutation).getRequirements());
        } else if (mutation instanceof Mutation.StateMutation.Invalid) {
            state = State.Invalid.INSTANCE;
        } else if (mutation instanceof Mutation.StateMutation.Info) {
            state = new State.Info(((Mutation.StateMutation.Info) mutation).getDevice());
        } else {
            NoWhenBranchMatchedException noWhenBranchMatchedException = new NoWhenBranchMatchedException();
            throw noWhenBranchMatchedException;
        }

        return state;
    }

    /**
     * Requests info from the store only while Scanning. The store's later InfoState reaches the
     * screen as State.Info through mutationHandler.
     */
    private State handleInfo(State state, Action.Info action) {
        if (state instanceof State.Scanning == false) return state;

        effects.dispatch(PairingStore.PairingAction.InfoAction.INSTANCE);
        return state;
    }

    /**
     * From ReaderInfo it returns to the saved list without contacting the store. In every other
     * state the store receives ReturnAction and the state stays the same until the store answers.
     */
    private State handleReturn(State state, Action.Return action) {
        if (state instanceof State.ReaderInfo) {
            return new State.Readers(((State.ReaderInfo) state).getReaders());
        } else {
            effects.dispatch(PairingStore.PairingAction.ReturnAction.INSTANCE);
            return state;
        }
    }

    /**
     * Not guarded, so Continue is forwarded from every state, including Initial and Invalid.
     */
    private State handleContinue(State state, Action.Continue action) {
        effects.dispatch(PairingStore.PairingAction.ContinueAction.INSTANCE);
        return state;
    }

    /**
     * The chosen model is forwarded only while the screen offers models. The next screen comes
     * from the store's response.
     */
    private State handleSelectModel(State state, Action.SelectModel action) {
        if (state instanceof State.SelectModel == false) return state;

        effects.dispatch(new PairingStore.PairingAction.SelectModelAction(action.getDevice()));
        return state;
    }

    /**
     * Bonding starts only from the scan list. Progress then arrives as Bonding, ConfirmCode and
     * similar mutations.
     */
    private State handleBondDevice(State state, Action.BondDevice action) {
        if (state instanceof State.Scanning == false) return state;

        effects.dispatch(new PairingStore.PairingAction.BondDeviceAction(action.getAddress()));
        return state;
    }

    /**
     * Only the ConfirmCode state forwards confirmation, and ConfirmCodeOnReader is ignored here.
     */
    private State handleConfirmCode(State state, Action.ConfirmCode action) {
        if (state instanceof State.ConfirmCode == false) return state;

        effects.dispatch(PairingStore.PairingAction.ConfirmCodeAction.INSTANCE);
        return state;
    }

    /**
     * Returning Loading causes mutate to see Initial to Loading, which subscribes to and starts
     * the store. A repeated Start is ignored because the state is no longer Initial.
     */
    private State handleStart(State state, Action.Start action) {
        if (state instanceof State.Initial == false) return state;

        return State.Loading.INSTANCE;
    }

    /**
     * Returns Invalid from any state. mutate acts only when the old state was not Invalid, so a
     * second Stop sends nothing to the store.
     */
    private State handleStop(State state, Action.Stop action) {
        return State.Invalid.INSTANCE;
    }

    /**
     * Searches the list for the first reader whose name equals readerId. An unknown id leaves the
     * state unchanged, and no store action is sent either way.
     */
    private State handleSelectReader(State state, Action.SelectReader action) {
        if (state instanceof State.Readers == false) return state;

        State.Readers state2 = (State.Readers) state;

        ConnectionState found = null;
        for (ConnectionState reader : state2.getReaders()) {
            if (Intrinsics.areEqual(reader.getName(), action.getReaderId())) {
                found = reader;
                break;
            }
        }

        if (found == null) return state;

        return new State.ReaderInfo(found, state2.getReaders());
    }

    /**
     * Asks the store to forget the displayed reader by name. The state stays ReaderInfo until the
     * store publishes a new list, and if the reader is gone from that list, the Readers refresh
     * falls back to State.Readers.
     */
    private State handleForgetReader(State state, Action.ForgetReader action) {
        if (state instanceof State.ReaderInfo == false) return state;

        effects.dispatch(new PairingStore.PairingAction.ForgetAction(((State.ReaderInfo) state).getReader().getName()));
        return state;
    }

    /**
     * Forwarded only from the reader list. Its outcome arrives as later store states.
     */
    private State handleConnectReader(State state, Action.ConnectReader action) {
        if (state instanceof State.Readers == false) return state;

        effects.dispatch(PairingStore.PairingAction.ConnectReaderAction.INSTANCE);
        return state;
    }

    /**
     * Sends each action type to its handler, and an unknown type throws. Handlers run inside the
     * holder's update, so any store dispatch they make happens during reduction.
     */
    private State handleAction(State state, Action action) {
        if (action instanceof Action.Start) {
            return handleStart(state, (Action.Start) action);
        } else if (action instanceof Action.Stop) {
            return handleStop(state, (Action.Stop) action);
        } else if (action instanceof Action.SelectReader) {
            return handleSelectReader(state, (Action.SelectReader) action);
        } else if (action instanceof Action.ForgetReader) {
            return handleForgetReader(state, (Action.ForgetReader) action);
        } else if (action instanceof Action.ConnectReader) {
            return handleConnectReader(state, (Action.ConnectReader) action);
        } else if (action instanceof Action.Return) {
            return handleReturn(state, (Action.Return) action);
        } else if (action instanceof Action.Continue) {
            return handleContinue(state, (Action.Continue) action);
        } else if (action instanceof Action.SelectModel) {
            return handleSelectModel(state, (Action.SelectModel) action);
        } else if (action instanceof Action.BondDevice) {
            return handleBondDevice(state, (Action.BondDevice) action);
        } else if (action instanceof Action.ConfirmCode) {
            return handleConfirmCode(state, (Action.ConfirmCode) action);
        } else if (action instanceof Action.Info) {
            return handleInfo(state, (Action.Info) action);
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    // Pads the code to six digits and splits it in two halves, e.g. "012 345"
    private String formatCode(int i) {
        // padStart only adds zeros at the front, so codes longer than six digits are kept whole.
        // For example, 1234567 stays "1234567" and becomes "123 4567".
        String str = kotlin.text.StringsKt.padStart(String.valueOf(i), 6, '0');
        StringBuilder sb = new StringBuilder();
        // The split point is length / 2, so with odd lengths the second half is longer. For
        // example, 7 characters split as 3 and 4.
        String substring = str.substring(0, str.length() / 2);

        // Throws if the substring were null. The second argument is only the message for that
        // check.
        Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");

        sb.append(substring);
        sb.append(" ");
        String substring2 = str.substring(str.length() / 2, str.length());

        Intrinsics.checkNotNullExpressionValue(substring2, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");

        sb.append(substring2);
        return sb.toString();
    }

    /**
     * Does not reduce the action on the caller's stack. It hands an emitter to
     * dispatcher.postImmediately, and the action reaches reduce only when that scheduler runs the
     * emitter. This is the same scheduler used for store updates.
     */
    public void dispatch(Action action) {
        final class IntentEmitter extends Lambda implements Function0 {
            public IntentEmitter() {
                super(0);
            }

            @Override
            public Object invoke() {
                emit();
                return Unit.INSTANCE;
            }

            public final void emit() {
                // Wraps the action in an Intent so that reduce sends it to handleAction.
                sendMutation(ReadersSettingsViewModel.this, new Mutation.Intent(action));
            }
        }
        this.dispatcher.postImmediately(new IntentEmitter());
    }

    /**
     * Receives each old and new state pair through MutateReference. It reacts to only two
     * transitions, Initial to Loading and anything else to Invalid. All other changes cause no
     * side effect here.
     */
    public final void mutate(State oldState, State newState) {
        if (oldState instanceof State.Initial && newState instanceof State.Loading) {
            // Subscribing before StartAction means the states the store publishes in response are
            // delivered to mutationHandler on the dispatcher.
            effects.getState().subscribe(mutationHandler, dispatcher);
            effects.dispatch(PairingStore.PairingAction.StartAction.INSTANCE);
        }

        // Invalid can come from Stop or from the store's InvalidState. Requiring a non-Invalid old
        // state means the observer is removed and StopAction is sent once per stop.
        if (!(oldState instanceof State.Invalid) && newState instanceof State.Invalid) {
            effects.getState().removeObserver(mutationHandler);
            effects.dispatch(PairingStore.PairingAction.StopAction.INSTANCE);
        }
    }

    /**
     * Returns the holder itself under its read-only type. Observers see every state that reduce
     * produces.
     */
    @Override
    public ObservableState<State> getState() {
        return state;
    }
}
