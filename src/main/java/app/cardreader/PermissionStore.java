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

/**
 * Keeps a sorted list of CardOption items derived from Bluetooth scan state, app location state
 * and the signed-in user config. Each source event adds and removes a fixed set of options.
 */
public final class PermissionStore implements ReaderStore {
    private final MutableState<ReaderStore.State> state;
    private final ValueListener<BluetoothService.ScanState> bluetoothListener;
    private final ValueListener<AppState.AppStateKind> locationListener;
    private final rb.l_2<UserConfig, gb.w_2> authListener;

    public PermissionStore(
            final AuthClient authClient,
            final AppState appState,
            final BluetoothService bluetooth,
            final Scheduler scheduler,
            final ReaderStore.State initialState) {
        super();
        
        // The state must start as EmptyState or LoadedState. Any other value, including null,
        // reaches the throw in the reducers on the first event.
        this.state = MutableState.Companion.createDefault(MutableState.COMPANION, initialState, null, 2, null);
        this.bluetoothListener = new ValueListener<BluetoothService.ScanState>() {
            public void onChanged(final BluetoothService.ScanState state) {
                {
                    final class BluetoothAction extends sb.p_2<ReaderStore.State>
                            implements rb.l_2<ReaderStore.State, ReaderStore.State> {
                        private final PermissionStore store;
                        private final BluetoothService.ScanState bluetoothState;

                        BluetoothAction(PermissionStore store, BluetoothService.ScanState bluetoothState) {
                            super(1);
                            this.store = store;
                            this.bluetoothState = bluetoothState;
                        }

                        @Override
                        public ReaderStore.State g(ReaderStore.State s) {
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
                        final class LocationAction extends sb.p_2<ReaderStore.State>
                                implements rb.l_2<ReaderStore.State, ReaderStore.State> {
                            private final PermissionStore store;
                            private final AppState.AppStateKind kind;

                            LocationAction(PermissionStore store, AppState.AppStateKind kind) {
                                super(1);
                                this.store = store;
                                this.kind = kind;
                            }

                            @Override
                            public ReaderStore.State g(ReaderStore.State s) {
                                return PermissionStore.applyLocation(store, s, kind);
                            }
                        }
                        PermissionStore.this.getState().update(new LocationAction(PermissionStore.this, state));
                    }
                }
            }
        };
        final class AuthListener extends sb.p_2<gb.w_2> implements rb.l_2<UserConfig, gb.w_2> {
            AuthListener() {
                super(1);
            }

            public void invoke(final UserConfig config) {
                {
                    final class AuthAction extends sb.p_2<ReaderStore.State>
                            implements rb.l_2<ReaderStore.State, ReaderStore.State> {
                        private final PermissionStore store;
                        private final UserConfig userConfig;

                        AuthAction(PermissionStore store, UserConfig userConfig) {
                            super(1);
                            this.store = store;
                            this.userConfig = userConfig;
                        }

                        @Override
                        public ReaderStore.State g(ReaderStore.State s) {
                            return PermissionStore.applyAuth(store, s, userConfig);
                        }

                    }
                    PermissionStore.this.getState().update(new AuthAction(PermissionStore.this, config));
                }
            }

            @Override
            public gb.w_2 g(final UserConfig config) {
                invoke(config);
                return gb.w_2.a;
            }
        }
        this.authListener = new AuthListener();
        
        // Subscriptions come last so state and all three listener fields are assigned before any
        // callback can run.
        appState.getState().subscribe(this.locationListener, scheduler);
        bluetooth.getState().subscribe(this.bluetoothListener, scheduler);
        authClient.setUserConfigListener(this.authListener);
    }

    /**
     * With mask bit 16 set, initialState is ignored and the store starts loaded from
     * CardOption.values(). dummy is ignored.
     */
    public PermissionStore(final AuthClient authClient,
                           final AppState appState,
                           final BluetoothService bluetooth,
                           final Scheduler scheduler,
                           final ReaderStore.State initialState,
                           final int mask,
                           final sb.j_2 dummy) {
        this(authClient, appState, bluetooth, scheduler,
                ((mask & 16) != 0)
                        ? new ReaderStore.State.LoadedState(hb.d_2.R(CardOption.values()))
                        : initialState
        );
    }


    @Override
    public MutableState<State> getState() {
        return this.state;
    }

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
     * Orders by CardOption ordinal, so the list follows enum declaration order whatever order
     * events arrive in.
     */
    private List<CardOption> sortPermissions( List<CardOption> permissions) {
        return hb.m_2.X(
                hb.m_2.C(permissions),
                new Comparator() {
                    public final int compare(Object a, Object b) {
                        return ib.a_2.a(((CardOption) a).ordinal(), ((CardOption) b).ordinal());
                    }
                }
        );
    }

    /**
     * Removals run before additions, so an option named in both lists ends up present.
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

    private  ReaderStore.State grantPermission(
            ReaderStore.State state,
            CardOption permission) {
        
        ReaderStore.State newState;

        // From EmptyState, an addition starts a one-item LoadedState.
        if (state instanceof ReaderStore.State.EmptyState) {
            List<CardOption> list = hb.m_2.b(permission);
            newState = new ReaderStore.State.LoadedState(list);
        }
        else if (state instanceof ReaderStore.State.LoadedState) {
            ReaderStore.State.LoadedState loaded = (ReaderStore.State.LoadedState) state;
            // An option that is already present returns the same state object and adds no
            // duplicate.
            if (loaded.getItems().contains(permission)) {
                newState = loaded;
            } else {
                List list = hb.m_2.T(loaded.getItems(), permission);
                List sorted = this.sortPermissions(list);
                newState = new ReaderStore.State.LoadedState(sorted);
            }
        } else {
            throw new gb.l_2();
        }

        return newState;
    }

    private ReaderStore.State revokePermission(ReaderStore.State state, CardOption permission) {
        ReaderStore.State newState;

        // Removing from EmptyState leaves it unchanged.
        if (state instanceof ReaderStore.State.EmptyState) {
            newState = state;
        }
        else if (state instanceof ReaderStore.State.LoadedState) {
            ReaderStore.State.LoadedState loaded = (ReaderStore.State.LoadedState) state;
            List list = hb.m_2.R(loaded.getItems(), permission);
            // Removing the last item switches to EmptyState, so a LoadedState produced here is
            // never empty.
            if (list.isEmpty()) {
                newState = ReaderStore.State.EmptyState.INSTANCE;
            } else {
                List sorted = this.sortPermissions(list);
                newState = new ReaderStore.State.LoadedState(sorted);
            }
        } else {
            throw new gb.l_2();
        }

        return newState;
    }

    private  ReaderStore.State reduceLocation(ReaderStore.State state, AppState.AppStateKind kind) {
        List revoked;
        List granted;

        // Idle adds FineLocationPermission and leaves LocationEnabled as it was.
        if (kind instanceof AppState.AppStateKind.IdleState) {
            revoked = hb.m_2.g();
            granted = hb.m_2.b(CardOption.FineLocationPermission);
        } else if (kind instanceof AppState.AppStateKind.ActiveState) {
            revoked = hb.m_2.b(CardOption.FineLocationPermission);
            granted = hb.m_2.b(CardOption.LocationEnabled);
        } else if (kind instanceof AppState.AppStateKind.ErrorState) {
            revoked = hb.m_2.j(new CardOption[] {
                    CardOption.LocationEnabled,
                    CardOption.FineLocationPermission
            });
            granted = hb.m_2.g();
        } else {
            throw new gb.l_2();
        }

        return this.applyChanges(state, revoked, granted);
    }

    private ReaderStore.State reduceAuth(ReaderStore.State state, UserConfig userConfig) {
        List revoked;
        List granted;

        // Authentication is listed only while there is no user config.
        if (userConfig == null) {
            revoked = hb.m_2.g();
            granted = hb.m_2.b(CardOption.Authentication);
        } else {
            revoked = hb.m_2.b(CardOption.Authentication);
            granted = hb.m_2.g();
        }

        return this.applyChanges(state, revoked, granted);
    }

    
    private  ReaderStore.State reduceBluetooth(
            ReaderStore.State state,
            BluetoothService.ScanState scanState) {
        
        List revoked;
        List granted;

        // Denied lists both Bluetooth options. Disabled keeps only BluetoothEnabled. Every other
        // scan state clears both.
        if (scanState instanceof BluetoothService.ScanState.DeniedState) {
            revoked = hb.m_2.g();
            granted = hb.m_2.j(new CardOption[] {
                    CardOption.BluetoothPermission,
                    CardOption.BluetoothEnabled
            });
        }
        else if (scanState instanceof BluetoothService.ScanState.DisabledState) {
            revoked = hb.m_2.b(CardOption.BluetoothPermission);
            granted = hb.m_2.b(CardOption.BluetoothEnabled);
        }
        else {
            revoked = hb.m_2.j(new CardOption[] {
                    CardOption.BluetoothEnabled,
                    CardOption.BluetoothPermission
            });
            granted = hb.m_2.g();
        }

        return this.applyChanges(state, revoked, granted);
    }
}
