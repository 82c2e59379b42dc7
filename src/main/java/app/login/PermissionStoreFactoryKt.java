/*
 * Builds the Requirements store for login by wrapping the auth client in an observable and handing
 * it, with the app state, Bluetooth service and scheduler, to a new PermissionsViewModel. The
 * $default variant swaps in the default scheduler when its mask asks for it.
 */
package app.login;

import app.core.AuthClient;
import app.observables.Observables;
import app.bluetooth.BluetoothService;
import app.diagnostics.AppState;
import app.requirements.Requirements;

import threads.Scheduler;

public final class PermissionStoreFactoryKt {
    public static final Requirements createStore(Requirements.Companion companion, AuthClient provider, AppState appState, BluetoothService bluetoothService, Scheduler scheduler) {
        // Mask 16 (0x10) is the initial-state bit, so the null passed before it is replaced with
        // an Unmet state listing every Permission; the trailing null is the constructor marker.
        PermissionsViewModel permissionsViewModel = new PermissionsViewModel(Observables.observableFor(provider), appState, bluetoothService, scheduler, null, 16, null);
        return permissionsViewModel;
    }

    // Falls back to the default scheduler when none is given
    public static Requirements createStore$default(Requirements.Companion companion, AuthClient provider, AppState appState, BluetoothService bluetoothService, Scheduler scheduler, int mask, Object marker) {
        // Bit 8 belongs to the fifth parameter, the scheduler; for example a mask of 8 ignores the
        // scheduler argument, while a mask of 0 uses it as given.
        return createStore(companion, provider, appState, bluetoothService, (mask & 8) != 0 ? Scheduler.Companion.getDefault() : scheduler);
    }
}
