/*
 * Declares the picker's contract: callers send PickerAction values through dispatch and watch
 * PickerState values through getState. Actions come from callers (Start, Stop, Select) and also
 * from the implementation's own config lookup and device scan (the ModelsResult subtypes). Each
 * state decides which of these actions it accepts. The factory wires a default implementation to a
 * user config source, a scheduler and a detector that builds a Scanner per model, and
 * SupportedModelFilter narrows the supported models to those the service config allows.
 */
package app.modelpicker;

import app.auth.model.ServiceConfig;
import app.auth.model.UserConfig;
import app.cardreader.MirivoModel;
import app.state2.ObservableState;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import threads.Scheduler;

/**
 *   Picks the card reader model to pair with.
 *
 *   The Initial state is a starting state. Dispatching a Start action will
 *   initiate model picking process. ReaderModelPicker will transition to
 *   Loading state. In the Loading state, a search for available models will
 *   be made. Depending on availability of models, method results in switching
 *   to the Done, SelectModel, or Failed states. A Stop action before Done
 *   results in the Failed state. Done and Failed keep their state on any action.
 */
public interface ReaderModelPicker {
    /**
     * Shared entry point for building default pickers; it points at the single factory instance.
     */
    static ReaderModelPicker.ReaderModelPickerFactory FACTORY = ReaderModelPicker.ReaderModelPickerFactory.INSTANCE;

    void dispatch(PickerAction action);

    ObservableState<PickerState> getState();

    /**
     * Carried by Failed to tell which path ended picking: a Stop, a filtered list that came out
     * empty, or a missing user config.
     */
    enum FailureReason {
        Cancelled,
        NoAvailableModel,
        NotAuthenticated,
    }

    /**
     * The private constructor means only classes nested here can extend it, so the reducers branch
     * over a closed set of actions.
     */
    abstract class PickerAction {
        private PickerAction() {
        }

        public static final class Start extends PickerAction {
            public static final Start INSTANCE = new Start();

            private Start() {
            }

            @Override
            public String toString() {
                return "Start";
            }
        }

        public static final class Stop extends PickerAction {
            public static final Stop INSTANCE = new Stop();

            private Stop() {
            }

            @Override
            public String toString() {
                return "Stop";
            }
        }

        /**
         * Carries the model the user picked. In SelectModel it ends picking with a Done that is
         * not marked auto-selected.
         */
        public static final class Select extends PickerAction {
            private final MirivoModel model;

            public Select(MirivoModel model) {
                super();
                this.model = model;
            }

            public final MirivoModel getModel() {
                return this.model;
            }

            @Override
            public String toString() {
                return "Select[" + this.model + "]";
            }
        }

        /**
         * Results the implementation produces from the user config and from scanning. They share
         * the action base type so they pass through the same reducer as caller actions.
         */
        public static abstract class ModelsResult extends PickerAction {
            private ModelsResult() {
                super();
            }

            public static final class NoUserConfig extends ReaderModelPicker.PickerAction.ModelsResult {
                public static final NoUserConfig INSTANCE = new NoUserConfig();

                private NoUserConfig() {
                }

                @Override
                public String toString() {
                    return "NoUserConfig";
                }
            }

            public static final class NoAvailableModels extends ReaderModelPicker.PickerAction.ModelsResult {
                public static final NoAvailableModels INSTANCE = new NoAvailableModels();

                private NoAvailableModels() {
                }

                @Override
                public String toString() {
                    return "NoAvailableModels";
                }
            }

            public static final class AvailableModels extends ReaderModelPicker.PickerAction.ModelsResult {
                private final List<MirivoModel> models;

                public AvailableModels(List<? extends MirivoModel> models) {
                    super();
                    // The list is cast, not copied, so the reducers read the caller's list itself.
                    this.models = (List<MirivoModel>) models;
                }

                public final List<MirivoModel> getModels() {
                    return this.models;
                }

                @Override
                public String toString() {
                    return "AvailableModels";
                }
            }

            /**
             * Reports the devices found while scanning for one model. In SelectModel the reducer
             * replaces that model's device list with scannedModels.
             */
            public static final class Detected extends ReaderModelPicker.PickerAction.ModelsResult {
                private final MirivoModel model;
                private final List<Device> scannedModels;

                public Detected(MirivoModel model, List<Device> scannedModels) {
                    super();
                    this.model = model;
                    this.scannedModels = scannedModels;
                }

                public final List<Device> getScannedModels() {
                    return this.scannedModels;
                }

                public final MirivoModel getModel() {
                    return this.model;
                }

                @Override
                public String toString() {
                    return "Detected";
                }
            }
        }
    }

    /**
     * Closed set of states, because only nested classes can reach the private constructor.
     */
    abstract class PickerState {
        private PickerState() {
        }

        public static final class Initial extends PickerState {
            public static final Initial INSTANCE = new Initial();

            private Initial() {
            }

            @Override
            public String toString() {
                return "Initial";
            }
        }

        public static final class Loading extends PickerState {
            public static final Loading INSTANCE = new Loading();

            private Loading() {
            }

            @Override
            public String toString() {
                return "Loading";
            }
        }

        public static final class SelectModel extends PickerState {
            /**
             * Each ScanState pairs a candidate model with the devices scanned for it so far.
             * Entries start with empty device lists, and toString shows only the count, e.g.
             * "SelectModel[3]".
             */
            private final List<ScanState> models;

            public SelectModel(List<ScanState> models) {
                super();
                this.models = models;
            }

            public final List<ScanState> getModels() {
                return this.models;
            }

            @Override
            public String toString() {
                return "SelectModel[" + this.models.size() + "]";
            }
        }

        public static final class Done extends PickerState {
            private final MirivoModel doneModel;
            /**
             * True when the filtered list held exactly one model and was taken without asking;
             * false when the user chose through Select.
             */
            private final boolean autoSelected;

            public Done(MirivoModel model, boolean autoSelected) {
                super();
                this.doneModel = model;
                this.autoSelected = autoSelected;
            }

            public final boolean isAutoSelected() {
                return this.autoSelected;
            }

            public final MirivoModel getModel() {
                return this.doneModel;
            }

            @Override
            public String toString() {
                return "Done[" + this.doneModel + "]";
            }
        }

        public static final class Failed extends PickerState {
            /**
             * Printed by toString, e.g. "Failed[Cancelled]".
             */
            private final FailureReason reason;

            public Failed(FailureReason reason) {
                super();
                this.reason = reason;
            }

            @Override
            public String toString() {
                return "Failed[" + this.reason + "]";
            }
        }
    }

    final class ReaderModelPickerFactory {
        public static final ReaderModelPicker.ReaderModelPickerFactory INSTANCE = new ReaderModelPicker.ReaderModelPickerFactory();

        private ReaderModelPickerFactory() {
        }

        /**
         * The scanner is built first because the picker takes it as a constructor argument. Both
         * get the same scheduler, which they use for their subscriptions. The null initial states
         * with masks 4 and 16 make the scanner start Idle and the picker start Initial.
         */
        public final ReaderModelPicker create(ObservableState<UserConfig> userConfig, Scheduler scheduler, Function1<? super MirivoModel, ? extends Scanner> detector) {
            ReaderModelPickerScannerImpl scanner = new ReaderModelPickerScannerImpl(scheduler, detector, null, 4, null);
            return new ReaderModelPickerImpl(SupportedModelFilter.INSTANCE, userConfig, scheduler, scanner, null, 16, null);
        }

        /**
         * Keeps the supported models that match any of the service config keys.
         */
        public static final class SupportedModelFilter extends Lambda<List<? extends MirivoModel>> implements Function1<ServiceConfig, List<? extends MirivoModel>> {
            public static final SupportedModelFilter INSTANCE = new SupportedModelFilter();

            public SupportedModelFilter() {
                super(1);
            }

            @Override
            public final List<MirivoModel> invoke(ServiceConfig conf) {
                MirivoModel[] supportedModels = ReaderModels.getSupportedModels();
                ArrayList<MirivoModel> result = new ArrayList<>();

                for (MirivoModel model : supportedModels) {
                    Set<String> keys = conf.getKeys();
                    boolean matches = false;
                    for (String key : keys) {
                        if (model.matchesPackageName(key)) {
                            matches = true;
                            break;
                        }
                    }

                    if (matches) {
                        result.add(model);
                    }
                }

                return result;
            }
        }
    }
}
