/*
 * Defines a store for the list of known readers. Callers read ReaderListState from an observable
 * and send ReaderListAction values to dispatch. The factory builds a DirectReaderConnector from a
 * scheduler, a ReaderStore and a ReaderSession2. Actions split into the top-level commands Start,
 * Stop and Forget and a LoadAction group. States cover loading, the requirement check, the reader
 * list, the empty case, forgetting and failure. PairingStore refers to this store in its
 * LoadingState and ReadersState and wraps its states in ReadersInfoLoaderStateChangedAction.
 */
package app.modelpicker;

import app.cardreader.CardOption;
import app.cardreader.ReaderStore;
import app.reader2.ReaderSession2;
import app.state2.ObservableState;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import printer.link.ConnectionState;
import threads.Scheduler;

public interface ReaderListStore {

    /**
     * Makes the single factory object reachable as ReaderListStore.Factory.
     */
    public static final ReaderListStoreFactory Factory = ReaderListStoreFactory.INSTANCE;

    public static final class ReaderListStoreFactory {

        public static final ReaderListStoreFactory INSTANCE = new ReaderListStoreFactory();

        private ReaderListStoreFactory() {
        }

        /**
         * Callers can pass only three collaborators. The fourth constructor value is never chosen
         * through this factory, so every store built here gets the default.
         */
        public final ReaderListStore create(Scheduler threadScheduler, ReaderStore readerStore, ReaderSession2 reader) {
            // Default value for the fourth argument (mask 8).
            return new DirectReaderConnector(threadScheduler, readerStore, reader, null, 8, null);
        }
    }

    /**
     * Returns the observable holder of the store's current ReaderListState.
     */
    ObservableState<ReaderListState> getState();

    /**
     * Takes every command and load outcome through one entry point.
     */
    void dispatch(ReaderListAction action);

    /**
     * Root of the list states. Its private constructor closes the set to the classes nested here.
     */
    public static abstract class ReaderListState {

        private ReaderListState() {
        }

        // Synthetic constructor used by the subclasses.
        public ReaderListState(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Data-free and shared through INSTANCE, like Loading, CheckingRequirements and Empty.
         */
        public static final class InitialState extends ReaderListState {

            public static final InitialState INSTANCE = new InitialState();


            @Override
            public String toString() {

                     return "Initial";
            }

            private InitialState() {

                    super(null);
            }

        }

        /**
         * Holds the address being removed plus a reader list. Only the address has a getter, and
         * it is also what toString shows in brackets.
         */
        public static final class ForgettingState extends ReaderListState {

            private final String address;

            private final List<ConnectionState> readers;


            public final String getAddress() {

                    return this.address;
            }

            @Override
            public String toString() {

                    return "Forgetting[" + getAddress() + ']';
            }

            public ForgettingState(String address, List<? extends ConnectionState> readers) {
                    super(null);
                    this.address = address;
                    // The cast lets any ConnectionState subtype list be passed in; the caller's
                    // list object is stored as is.
                    this.readers = (List<ConnectionState>) readers;
            }
        }

        /**
         * Wraps one ReaderListFailure. toString prints the enum constant name, e.g.
         * Failed[Cancelled] or Failed[NotAuthenticated], or Failed[null] if none was given.
         */
        public static final class FailedState extends ReaderListState {

            private final ReaderListFailure reason;


            public FailedState(ReaderListFailure reason) {
                    super(null);
                    this.reason = reason;
            }

            @Override
            public String toString() {

                    return "Failed[" + reason + ']';
            }

        }

        /**
         * Lists the CardOption requirements that were denied. PairingStore's
         * RequirementsDeniedState carries the same kind of list.
         */
        public static final class RequirementsDeniedState extends ReaderListState {

            private final List<CardOption> requirements;


            public RequirementsDeniedState(List<? extends CardOption> requirements) {
                    super(null);
                    this.requirements = (List<CardOption>) requirements;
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
         * Holds the reader list. EmptyState is a separate state, so an empty result may arrive as
         * either class, depending on which one the store sets.
         */
        public static final class ReadersState extends ReaderListState {

            private final List<ConnectionState> readers;


            public ReadersState(List<? extends ConnectionState> readers) {
                    super(null);
                    this.readers = (List<ConnectionState>) readers;
            }

            public final List<ConnectionState> getReaders() {

                    return this.readers;
            }

            @Override
            public String toString() {

                    return "Readers";
            }
        }

        public static final class CheckingRequirementsState extends ReaderListState {

            public static final CheckingRequirementsState INSTANCE = new CheckingRequirementsState();


            @Override
            public String toString() {

                     return "CheckingRequirements";
            }

            private CheckingRequirementsState() {

                    super(null);
            }

        }

        public static final class LoadingState extends ReaderListState {

            public static final LoadingState INSTANCE = new LoadingState();


            @Override
            public String toString() {

                     return "Loading";
            }

            private LoadingState() {

                    super(null);
            }

        }

        public static final class EmptyState extends ReaderListState {

            public static final EmptyState INSTANCE = new EmptyState();


            @Override
            public String toString() {

                     return "Empty";
            }

            private EmptyState() {

                    super(null);
            }

        }

    }

    /**
     * Root of the list actions. It is closed by a private constructor, and subclasses reach it
     * through the marker constructor.
     */
    public static abstract class ReaderListAction {

        private ReaderListAction() {
        }

        // Synthetic constructor used by the subclasses.
        public ReaderListAction(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Abstract subgroup, closed by its own private constructor. It gives the six load-related
         * actions a shared parent type separate from Forget, Start and Stop.
         */
        public abstract static class LoadAction extends ReaderListAction {

            /**
             * Chains to ReaderListAction's marker constructor. The nested subclasses in turn reach
             * this one through LoadAction's marker constructor.
             */
            private LoadAction() {
                super(null);
            }

            // Synthetic constructor used by the subclasses.
            public LoadAction(DefaultConstructorMarker marker) {
                this();
            }

            public static final class LoadingAction extends LoadAction {

                public static final LoadingAction INSTANCE = new LoadingAction();

                private LoadingAction() {

                        super(null);
                }

                @Override
                public String toString() {

                         return "Loading";
                }

            }

            /**
             * Carries the reader list; the caller's list is stored by reference through the
             * widening cast.
             */
            public static final class ReadersAction extends LoadAction {

                private final List<ConnectionState> readers;


                public ReadersAction(List<? extends ConnectionState> readers) {
                        super(null);
                        this.readers = (List<ConnectionState>) readers;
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
             * Carries the denied requirements, while RequirementsGrantedAction carries nothing and
             * is therefore a shared singleton.
             */
            public static final class RequirementsDeniedAction extends LoadAction {

                private final List<CardOption> requirements;


                public RequirementsDeniedAction(List<? extends CardOption> requirements) {
                        super(null);
                        this.requirements = (List<CardOption>) requirements;
                }

                public final List<CardOption> getRequirements() {

                        return this.requirements;
                }

                @Override
                public String toString() {

                        return "RequirementsDenied";
                }

            }

            public static final class RequirementsGrantedAction extends LoadAction {

                public static final RequirementsGrantedAction INSTANCE = new RequirementsGrantedAction();

                private RequirementsGrantedAction() {

                        super(null);
                }

                @Override
                public String toString() {

                         return "RequirementsGranted";
                }

            }

            public static final class EmptyAction extends LoadAction {

                public static final EmptyAction INSTANCE = new EmptyAction();

                private EmptyAction() {

                        super(null);
                }

                @Override
                public String toString() {

                         return "Empty";
                }

            }

            /**
             * Data-free and shared through INSTANCE; toString gives "NoUserConfig".
             */
            public static final class NoUserConfigAction extends LoadAction {

                public static final NoUserConfigAction INSTANCE = new NoUserConfigAction();

                private NoUserConfigAction() {

                        super(null);
                }

                @Override
                public String toString() {

                         return "NoUserConfig";
                }

            }

        }

        /**
         * Names the reader to forget by its address string; toString embeds that address in
         * brackets.
         */
        public static final class ForgetAction extends ReaderListAction {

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

        public static final class StartAction extends ReaderListAction {

            public static final StartAction INSTANCE = new StartAction();


            @Override
            public String toString() {

                     return "Start";
            }

            private StartAction() {

                    super(null);
            }

        }

        public static final class StopAction extends ReaderListAction {

            public static final StopAction INSTANCE = new StopAction();


            @Override
            public String toString() {

                     return "Stop";
            }

            private StopAction() {

                    super(null);
            }

        }

    }

    /**
     * The two reasons a FailedState can hold. No toString override is given, so their constant
     * names appear verbatim in FailedState's label.
     */
    public static enum ReaderListFailure {

            Cancelled,

            NotAuthenticated

    }
}
