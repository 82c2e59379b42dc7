/*
 * Maintains a sorted list of card options driven by three signals: the AppState location kind, the
 * Bluetooth scan state and the signed-in user config. Each signal maps to a set of options to
 * remove and a set to add, and the change is applied to this store's mutable state through update.
 * The two observable sources are delivered on the given scheduler, while the auth callback arrives
 * however AuthClient calls it. The list stays free of duplicates, ordered by CardOption
 * declaration order, and collapses to the empty state when nothing is left.
 */
package app.cardreader;

import java.util.Comparator;
import java.util.List;

import app.auth.model.UserConfig;
import app.bluetooth.BluetoothService;
import app.core.AuthClient;
import app.diagnostics.AppState;
import app.state2.MutableState;
import app.state2.ValueListener;
import threads.Scheduler;

public final class PermissionStore implements ReaderStore {
    private final MutableState<ReaderStore.State> state;
    private final ValueListener<BluetoothService.ScanState> bluetoothListener;
    private final ValueListener<AppState.AppStateKind> locationListener;
    /**
     * Kept in a field as well as handed to AuthClient; it is a Kotlin function object whose invoke
     * forwards to apply and returns Unit.
     */
    private final kotlin.jvm.functions.Function1<UserConfig, kotlin.Unit> authListener;

    public PermissionStore(
            final AuthClient authClient,
            final AppState appState,
            final BluetoothService bluetooth,
            final Scheduler scheduler,
            final ReaderStore.State initialState) {
        super();
        
        this.state = MutableState.Companion.create$default(MutableState.COMPANION, initialState, null, 2, null);
        // Each listener wraps the incoming value in a one-argument function, so the reduction is
        // computed from the state that update hands it, not from a snapshot taken when the value
        // arrived.
        this.bluetoothListener = new ValueListener<BluetoothService.ScanState>() {
            public void onChanged(final BluetoothService.ScanState state) {
                {
                    final class BluetoothAction extends kotlin.jvm.internal.Lambda<ReaderStore.State>
                            implements kotlin.jvm.functions.Function1<ReaderStore.State, ReaderStore.State> {
                        private final PermissionStore store;
                        private final BluetoothService.ScanState bluetoothState;

                        BluetoothAction(PermissionStore store, BluetoothService.ScanState bluetoothState) {
                            super(1);
                            this.store = store;
                            this.bluetoothState = bluetoothState;
                        }

                        @Override
                        public ReaderStore.State invoke(ReaderStore.State s) {
                            return PermissionStore.applyBluetooth(store, s, bluetoothState);
                        }
                    }

                    PermissionStore.this.getState().update(new BluetoothAction(PermissionStore.this, state));
                }
            }
        };
        this.locationListener = new ValueListener<AppState.AppStateKind>() {
            public void onChanged(final AppState.AppStateKind state) {
                {

                    {
                        final class LocationAction extends kotlin.jvm.internal.Lambda<ReaderStore.State>
                                implements kotlin.jvm.functions.Function1<ReaderStore.State, ReaderStore.State> {
                            private final PermissionStore store;
                            private final AppState.AppStateKind kind;

                            LocationAction(PermissionStore store, AppState.AppStateKind kind) {
                                super(1);
                                this.store = store;
                                this.kind = kind;
                            }

                            @Override
                            public ReaderStore.State invoke(ReaderStore.State s) {
                                return PermissionStore.applyLocation(store, s, kind);
                            }
                        }
                        PermissionStore.this.getState().update(new LocationAction(PermissionStore.this, state));
                    }
                }
            }
        };
        final class AuthListener extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<UserConfig, kotlin.Unit> {
            AuthListener() {
                super(1);
            }

            /**
             * Called on every user-config change, null included; as with the other two listeners,
             * the reduction itself is deferred into update.
             */
            public void apply(final UserConfig config) {
                {
                    final class AuthAction extends kotlin.jvm.internal.Lambda<ReaderStore.State>
                            implements kotlin.jvm.functions.Function1<ReaderStore.State, ReaderStore.State> {
                        private final PermissionStore store;
                        private final UserConfig userConfig;

                        AuthAction(PermissionStore store, UserConfig userConfig) {
                            super(1);
                            this.store = store;
                            this.userConfig = userConfig;
                        }

                        @Override
                        public ReaderStore.State invoke(ReaderStore.State s) {
                            return PermissionStore.applyAuth(store, s, userConfig);
                        }

                    }
                    PermissionStore.this.getState().update(new AuthAction(PermissionStore.this, config));
                }
            }

            @Override
            public kotlin.Unit invoke(final UserConfig config) {
                apply(config);
                return kotlin.Unit.INSTANCE;
            }
        }
        this.authListener = new AuthListener();
        
        // Subscriptions come last so that state and all three listener fields are set before any
        // callback can use them.
        appState.getState().subscribe(this.locationListener, scheduler);
        bluetooth.getState().subscribe(this.bluetoothListener, scheduler);
        // Unlike the other two sources, this callback is registered directly rather than through
        // the scheduler.
        authClient.setUserConfigListener(this.authListener);
    }

    /**
     * Kotlin default-argument bridge: bit 16 of mask marks initialState as defaulted and replaces
     * it with a loaded state of every CardOption in declaration order. With the bit clear,
     * initialState is used as given.
     */
    public PermissionStore(final AuthClient authClient,
                           final AppState appState,
                           final BluetoothService bluetooth,
                           final Scheduler scheduler,
                           final ReaderStore.State initialState,
                           final int mask,
                           final kotlin.jvm.internal.DefaultConstructorMarker dummy) {
        this(authClient, appState, bluetooth, scheduler,
                ((mask & 16) != 0)
                        ? new ReaderStore.State.LoadedState(kotlin.collections.ArraysKt.toList(CardOption.values()))
                        : initialState
        );
    }


    @Override
    public MutableState<State> getState() {
        return this.state;
    }

    /**
     * These static bridges let the local action classes reach the private reducers; each one just
     * forwards.
     */
    private  static ReaderStore.State applyBluetooth(final PermissionStore store,
                                                 final ReaderStore.State state,
                                                 final BluetoothService.ScanState bluetoothState) {
        ReaderStore.State state2 = store.reduceBluetooth(state, bluetoothState);
        return (ReaderStore.State) state2;
    }

    private static ReaderStore.State applyLocation(final PermissionStore store,
                                                   final ReaderStore.State state,
                                                   final AppState.AppStateKind locationState) {
        ReaderStore.State state2 = store.reduceLocation(state, locationState);
        return (ReaderStore.State) state2;
    }

    private static ReaderStore.State applyAuth(final PermissionStore store,
                                           final ReaderStore.State state,
                                           final UserConfig userConfig) {
        ReaderStore.State state2 = store.reduceAuth(state, userConfig);
        return (ReaderStore.State) state2;
    }

    /**
     * Removes duplicates with distinct, then orders by ordinal, so the list always follows
     * CardOption declaration order whatever order options were added in. For example,
     * [LocationEnabled, Authentication] becomes [Authentication, LocationEnabled] when
     * Authentication is declared first.
     */
    private List<CardOption> sortPermissions( List<CardOption> permissions) {
        return kotlin.collections.CollectionsKt.sortedWith(
                kotlin.collections.CollectionsKt.distinct(permissions),
                new Comparator() {
                    public final int compare(Object a, Object b) {
                        return kotlin.comparisons.ComparisonsKt.compareValues(((CardOption) a).ordinal(), ((CardOption) b).ordinal());
                    }
                }
        );
    }

    /**
     * Applies every removal before any addition, so an option named in both lists ends up present;
     * each step returns a new state that feeds the next.
     */
    private ReaderStore.State applyChanges(
            ReaderStore.State state,
            List<CardOption> revoked,
            List<CardOption> granted) {
        
        ReaderStore.State result = state;

        // Aplica revoke y grant
        for (Object permission : revoked) {
            result = this.revokePermission(result, (CardOption) permission);
        }
        for (Object permission : granted) {
            result = this.grantPermission(result, (CardOption) permission);
        }

        return result;
    }

    /**
     * Adding to the empty state creates a one-item loaded state, and adding an option already
     * listed returns the same instance unchanged. Otherwise the option is appended and the list
     * re-sorted. Any State besides these two subclasses throws NoWhenBranchMatchedException.
     */
    private  ReaderStore.State grantPermission(
            ReaderStore.State state,
            CardOption permission) {
        
        ReaderStore.State newState;

        if (state instanceof ReaderStore.State.EmptyState) {
            List<CardOption> list = kotlin.collections.CollectionsKt.listOf(permission);
            newState = new ReaderStore.State.LoadedState(list);
        }
        else if (state instanceof ReaderStore.State.LoadedState) {
            ReaderStore.State.LoadedState loaded = (ReaderStore.State.LoadedState) state;
            if (loaded.getItems().contains(permission)) {
                newState = loaded;
            } else {
                List list = kotlin.collections.CollectionsKt.plus(loaded.getItems(), permission);
                List sorted = this.sortPermissions(list);
                newState = new ReaderStore.State.LoadedState(sorted);
            }
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }

        return newState;
    }

    /**
     * Removing from the empty state leaves it as is. Otherwise minus drops the option, and if
     * nothing remains the result is the EmptyState singleton, so this path never leaves a loaded
     * state holding an empty list. Removing an absent option still rebuilds an equal sorted list.
     */
    private ReaderStore.State revokePermission(ReaderStore.State state, CardOption permission) {
        ReaderStore.State newState;

        if (state instanceof ReaderStore.State.EmptyState) {
            newState = state;
        }
        else if (state instanceof ReaderStore.State.LoadedState) {
            ReaderStore.State.LoadedState loaded = (ReaderStore.State.LoadedState) state;
            List list = kotlin.collections.CollectionsKt.minus(loaded.getItems(), permission);
            if (list.isEmpty()) {
                newState = ReaderStore.State.EmptyState.INSTANCE;
            } else {
                List sorted = this.sortPermissions(list);
                newState = new ReaderStore.State.LoadedState(sorted);
            }
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }

        return newState;
    }

    /**
     * IdleState adds FineLocationPermission; ActiveState removes it and adds LocationEnabled;
     * ErrorState removes both; any other kind throws. Example: from [FineLocationPermission], an
     * ActiveState yields [LocationEnabled], and a later ErrorState yields the empty state.
     */
    private  ReaderStore.State reduceLocation(ReaderStore.State state, AppState.AppStateKind kind) {
        List revoked;
        List granted;

        if (kind instanceof AppState.AppStateKind.IdleState) {
            revoked = kotlin.collections.CollectionsKt.emptyList();
            granted = kotlin.collections.CollectionsKt.listOf(CardOption.FineLocationPermission);
        } else if (kind instanceof AppState.AppStateKind.ActiveState) {
            revoked = kotlin.collections.CollectionsKt.listOf(CardOption.FineLocationPermission);
            granted = kotlin.collections.CollectionsKt.listOf(CardOption.LocationEnabled);
        } else if (kind instanceof AppState.AppStateKind.ErrorState) {
            revoked = kotlin.collections.CollectionsKt.listOf(new CardOption[] {
                    CardOption.LocationEnabled,
                    CardOption.FineLocationPermission
            });
            granted = kotlin.collections.CollectionsKt.emptyList();
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }

        return this.applyChanges(state, revoked, granted);
    }

    /**
     * A null config adds Authentication and any non-null config removes it, so the option is
     * listed exactly while AuthClient last reported null.
     */
    private ReaderStore.State reduceAuth(ReaderStore.State state, UserConfig userConfig) {
        List revoked;
        List granted;

        if (userConfig == null) {
            revoked = kotlin.collections.CollectionsKt.emptyList();
            granted = kotlin.collections.CollectionsKt.listOf(CardOption.Authentication);
        } else {
            revoked = kotlin.collections.CollectionsKt.listOf(CardOption.Authentication);
            granted = kotlin.collections.CollectionsKt.emptyList();
        }

        return this.applyChanges(state, revoked, granted);
    }

    
    /**
     * DeniedState adds both Bluetooth options, and DisabledState removes BluetoothPermission and
     * adds BluetoothEnabled. Every other scan state removes both instead of throwing, unlike the
     * other reducers. Example: starting from all options, a DisabledState keeps BluetoothEnabled
     * listed and drops only BluetoothPermission.
     */
    private  ReaderStore.State reduceBluetooth(
            ReaderStore.State state,
            BluetoothService.ScanState scanState) {
        
        List revoked;
        List granted;

        if (scanState instanceof BluetoothService.ScanState.DeniedState) {
            revoked = kotlin.collections.CollectionsKt.emptyList();
            granted = kotlin.collections.CollectionsKt.listOf(new CardOption[] {
                    CardOption.BluetoothPermission,
                    CardOption.BluetoothEnabled
            });
        }
        else if (scanState instanceof BluetoothService.ScanState.DisabledState) {
            revoked = kotlin.collections.CollectionsKt.listOf(CardOption.BluetoothPermission);
            granted = kotlin.collections.CollectionsKt.listOf(CardOption.BluetoothEnabled);
        }
        else {
            revoked = kotlin.collections.CollectionsKt.listOf(new CardOption[] {
                    CardOption.BluetoothEnabled,
                    CardOption.BluetoothPermission
            });
            granted = kotlin.collections.CollectionsKt.emptyList();
        }

        return this.applyChanges(state, revoked, granted);
    }
}
