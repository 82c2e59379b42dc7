/*
 * Observable store whose state is either a loaded list of card options or the empty singleton. The
 * nested factory builds a PermissionStore with mask 16 and a null initial state, so the store
 * starts with every CardOption listed in declaration order.
 */
package app.cardreader;

import java.util.List;

import app.bluetooth.BluetoothService;
import app.core.AuthClient;
import app.diagnostics.AppState;
import app.state2.ObservableState;
import threads.Scheduler;

public interface ReaderStore {

    ObservableState<ReaderStore.State> getState();

    // Modelos
    
    public static abstract class State {

        /**
         * The list is stored by reference as passed; getRequirements returns that same list as
         * getItems.
         */
        public static final class LoadedState extends State {
            private final List<CardOption> items;
            public LoadedState(List<? extends CardOption> items) {
                super(null);
                this.items = (List<CardOption>) items;
            }
            public final List<CardOption> getItems() {
                return this.items;
            }

            /** The payment session's name: the requirements still missing. */
            public final List<CardOption> getRequirements() {
                return getItems();
            }
        }
        
        /**
         * One shared instance stands for having no options; revoking the last option in
         * PermissionStore yields this instance, and code tells it apart with instanceof.
         */
        public static final class EmptyState extends State {
            public static final EmptyState INSTANCE = new EmptyState();
            private EmptyState() {
                super(null);
            }
        }
        
        private State() {
        }

        public State(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    ReaderStoreFactory factory = ReaderStoreFactory.INSTANCE;

    // Factory

    public static final class ReaderStoreFactory {
        public static final ReaderStoreFactory INSTANCE = new ReaderStoreFactory();

        private ReaderStoreFactory() {
        }

        public final ReaderStore create( AuthClient authClient,  AppState appState,  BluetoothService bluetooth,  Scheduler scheduler) {
            return new PermissionStore(authClient, appState, bluetooth, scheduler, null, 16, null);
        }
    }


}
