/*
 * Tracks which login requirements are still unmet by folding events from three sources into one
 * MutableState. The constructor creates the state, then subscribes listeners to the app state, the
 * Bluetooth service and the auth state on the given scheduler. Each listener wraps its event in an
 * update function and passes it to MutableState.update, which calls it with the current State. The
 * reducers turn each event into removals and additions, applied in that order by applyChanges,
 * keep Unmet lists sorted by enum ordinal without repeats, and switch to Met once the list
 * empties.
 */
package app.login;

import app.auth.model.UserConfig;
import app.bluetooth.BluetoothService;
import app.diagnostics.AppState;
import app.requirements.Permission;
import app.requirements.Requirements;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;

import kotlin.NoWhenBranchMatchedException;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import kotlin.comparisons.ComparisonsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import threads.Scheduler;

import java.util.Comparator;
import java.util.List;

public final class PermissionsViewModel implements Requirements {

    /**
     * The single source of truth; it changes only through the update calls made by the three
     * listeners.
     */
    private final MutableState<State> state;

    /**
     * Runs on the scheduler passed at construction and turns each scan-state change into a
     * BluetoothUpdate applied to the current state.
     */
    private final ValueListener<BluetoothService.ScanState> bluetoothListener = new ValueListener<>() {
        @Override
        public void onChanged(BluetoothService.ScanState scanState) {
            PermissionsViewModel.this.getState().update(new BluetoothUpdate(PermissionsViewModel.this, scanState));
        }
    };
    private final ValueListener<AppState.AppStateKind> locationListener = new ValueListener<>() {
        @Override
        public void onChanged(AppState.AppStateKind appStateKind) {
            PermissionsViewModel.this.getState().update(new LocationUpdate(PermissionsViewModel.this, appStateKind));
        }
    };
    private final ValueListener<UserConfig> authListener = new ValueListener<>() {
        @Override
        public void onChanged(UserConfig config) {
            PermissionsViewModel.this.getState().update(new AuthUpdate(PermissionsViewModel.this, config));
        }
    };

    public PermissionsViewModel(
            ObservableState<UserConfig> authState,
            AppState appState,
            BluetoothService bluetoothService,
            Scheduler scheduler,
            State initialState
    ) {
        // The state must be assigned before the subscriptions below, because each listener reads
        // it through getState() and would otherwise find the field still null.
        this.state = MutableState.Companion.INSTANCE.create(initialState, null);

        appState.getState().subscribe(locationListener, scheduler);
        bluetoothService.getState().subscribe(bluetoothListener, scheduler);
        authState.subscribe(authListener, scheduler);
    }

    // Without an initial state, every requirement starts out unmet
    public PermissionsViewModel(
            ObservableState authState,
            AppState appState,
            BluetoothService bluetoothService,
            Scheduler scheduler,
            State initialState,
            int mask,
            DefaultConstructorMarker marker
    ) {
        // Bit 0x10 marks the fifth argument as omitted; for example a mask of 16 starts from Unmet
        // with all Permission values in declaration order, and a mask of 0 keeps the given
        // initialState.
        this(authState, appState, bluetoothService, scheduler,
                (mask & 0x10) != 0 ? new State.Unmet(ArraysKt.toList(Permission.values())) : initialState);
    }

    // Orders the permissions by their declaration order
    private static List<Permission> sortedPermissions(List<? extends Permission> permissions) {
        // Duplicates are dropped before sorting; with A declared before B, the list [B, A, B]
        // becomes [A, B].
        return CollectionsKt.sortedWith(
                CollectionsKt.distinct(permissions),
                new PermissionOrdinalComparator<>()
        );
    }

    /**
     * Removals run before additions, so a permission named in both lists ends up unmet; from Met,
     * an ActiveState event removes FineLocationPermission with no effect and then adds
     * LocationEnabled, giving Unmet([LocationEnabled]).
     */
    private State applyChanges(State currentState, List<? extends Permission> removals, List<? extends Permission> additions) {
        State state = currentState;

        for (Permission removed : removals) {
            state = removePermission(state, removed);
        }

        for (Permission added : additions) {
            state = addPermission(state, added);
        }

        return state;
    }

    private State addPermission(State currentState, Permission added) {
        State state;
        // Met has no outstanding permissions, so adding one yields an Unmet list holding only that
        // permission.
        if (currentState instanceof State.Met) {
            state = new State.Unmet(CollectionsKt.listOf(added));
        } else {
            if (!(currentState instanceof State.Unmet)) {
                // Any State subtype other than Met or Unmet stops the reduction with this
                // exception.
                throw new NoWhenBranchMatchedException();
            }

            State.Unmet unmet = (State.Unmet) currentState;

            // A permission already listed leaves the same Unmet instance in place, so repeated
            // events do not grow the list.
            if (!unmet.getPermissions().contains(added)) {
                List<Permission> newPermissions = sortedPermissions(
                        CollectionsKt.plus(unmet.getPermissions(), added)
                );
                state = new State.Unmet(newPermissions);
            } else {
                state = unmet;
            }
        }
        return state;
    }

    private State removePermission(State currentState, Permission removed) {
        State state;
        // Removing from Met changes nothing; there is nothing to clear.
        if (currentState instanceof State.Met) {
            state = currentState;
        } else {
            if (!(currentState instanceof State.Unmet)) {
                throw new NoWhenBranchMatchedException();
            }

            // Drops the first matching entry; lists built here never hold repeats, so that clears
            // the permission entirely.
            List<Permission> updatedPermissions =
                    CollectionsKt.minus(((State.Unmet) currentState).getPermissions(), removed);

            // An emptied list collapses to the Met singleton, so this path never produces an Unmet
            // with no permissions.
            if (updatedPermissions.isEmpty()) {
                state = State.Met.INSTANCE;
            } else {
                // Re-sorting keeps the ordinal order that equality and display of Unmet lists can
                // rely on.
                List<Permission> sorted = sortedPermissions(updatedPermissions);
                state = new State.Unmet(sorted);
            }
        }
        return state;
    }

    private State reduceLocationEvent(State currentState, AppState.AppStateKind appStateKind) {
        List<Permission> removals;
        List<Permission> additions;
        // IdleState marks FineLocationPermission unmet, ActiveState clears it and marks
        // LocationEnabled unmet, and ErrorState clears both.
        if (appStateKind instanceof AppState.AppStateKind.IdleState) {
            removals = CollectionsKt.emptyList();
            additions = CollectionsKt.listOf(Permission.FineLocationPermission);
        } else if (appStateKind instanceof AppState.AppStateKind.ActiveState) {
            removals = CollectionsKt.listOf(Permission.FineLocationPermission);
            additions = CollectionsKt.listOf(Permission.LocationEnabled);
        } else {
            if (!(appStateKind instanceof AppState.AppStateKind.ErrorState)) {
                // An AppStateKind outside these three subtypes throws rather than leaving the
                // state unchanged.
                throw new NoWhenBranchMatchedException();
            }
            removals = CollectionsKt.listOf(
                    new Permission[]{Permission.LocationEnabled, Permission.FineLocationPermission}
            );
            additions = CollectionsKt.emptyList();
        }
        return applyChanges(currentState, removals, additions);
    }


    private State reduceAuthEvent(State currentState, UserConfig config) {
        List<Permission> removals;
        List<Permission> additions;
        // A null config marks Authentication unmet; any non-null config clears it.
        if (config == null) {
            removals = CollectionsKt.emptyList();
            additions = CollectionsKt.listOf(Permission.Authentication);
        } else {
            removals = CollectionsKt.listOf(Permission.Authentication);
            additions = CollectionsKt.emptyList();
        }
        return applyChanges(currentState, removals, additions);
    }

    private State reduceBluetoothEvent(State currentState, BluetoothService.ScanState scanState) {
        List<Permission> removals;
        List<Permission> additions;
        // Only DisabledState marks BluetoothEnabled unmet; every other scan state clears it.
        if (scanState instanceof BluetoothService.ScanState.DisabledState) {
            removals = CollectionsKt.emptyList();
            additions = CollectionsKt.listOf(Permission.BluetoothEnabled);
        } else {
            removals = CollectionsKt.listOf(Permission.BluetoothEnabled);
            additions = CollectionsKt.emptyList();
        }
        return applyChanges(currentState, removals, additions);
    }

    @Override
    public MutableState<State> getState() {
        return state;
    }

    /**
     * Raw Comparator that casts both arguments to Permission, so it works only on Permission
     * lists; it orders them by enum ordinal, which is declaration order.
     */
    private static final class PermissionOrdinalComparator<T> implements Comparator {
        @Override
        public final int compare(Object a, Object b) {
            return ComparisonsKt.compareValues(((Permission) a).ordinal(), ((Permission) b).ordinal());
        }
    }

    /**
     * Captures one scan state and, when MutableState invokes it, reduces whatever current state it
     * is given; super(1) records the function's single argument.
     */
    private static final class BluetoothUpdate extends Lambda<State> implements Function1<State, State> {
        public final PermissionsViewModel viewModel;
        public final BluetoothService.ScanState scanState;


        public BluetoothUpdate(PermissionsViewModel viewModel, BluetoothService.ScanState scanState) {
            super(1);
            this.viewModel = viewModel;
            this.scanState = scanState;
        }

        @Override
        public final State invoke(State it) {
            return viewModel.reduceBluetoothEvent(it, scanState);
        }
    }

    /**
     * Same pattern as BluetoothUpdate, carrying one app-state kind into reduceLocationEvent.
     */
    private static final class LocationUpdate extends Lambda<State> implements Function1<State, State> {
        public final PermissionsViewModel viewModel;
        public final AppState.AppStateKind kind;


        public LocationUpdate(PermissionsViewModel viewModel, AppState.AppStateKind kind) {
            super(1);
            this.viewModel = viewModel;
            this.kind = kind;
        }

        @Override
        public final State invoke(State it) {
            return viewModel.reduceLocationEvent(it, kind);
        }
    }

    /**
     * Same pattern again; the captured config may be null, which the auth reducer reads as signed
     * out.
     */
    private static final class AuthUpdate extends Lambda<State> implements Function1<State, State> {
        public final PermissionsViewModel viewModel;
        public final UserConfig config;


        public AuthUpdate(PermissionsViewModel viewModel, UserConfig config) {
            super(1);
            this.viewModel = viewModel;
            this.config = config;
        }

        @Override
        public final State invoke(State it) {
            return viewModel.reduceAuthEvent(it, config);
        }
    }
}
