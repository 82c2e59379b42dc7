/*
 * Converts the current connectivity state into the session's auth state and keeps the logged-in
 * flag unchanged. Disconnected or Initial gives Offline, and a connected state gives Online.
 * ReaderUpdateSession's connection observer passes an instance to MutableState.update, so it runs
 * against whatever auth state the session holds at that moment.
 */
package app.emv;

import app.emv.ReaderUpdater.ReaderUpdateSession.AuthState;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import net.ixrino.ConnectivityMonitor;

public final class ApplyClientStatus extends Lambda<AuthState> implements Function1<AuthState, AuthState> {

    public final ConnectivityMonitor.ConnectionState connectionState;

    public ApplyClientStatus(ConnectivityMonitor.ConnectionState connectionState) {
        super(1);
        this.connectionState = connectionState;
    }

    @Override
    public final AuthState invoke(AuthState authState) {
        ConnectivityMonitor.ConnectionState status = connectionState;
        // Initial counts as offline, so a session is not treated as online until the monitor
        // reports a connection.
        if (status instanceof ConnectivityMonitor.ConnectionState.Disconnected ? true : status instanceof ConnectivityMonitor.ConnectionState.Initial) {
            return (AuthState)new AuthState.Offline(authState.getLoggedIn());
        } else {
            if (status instanceof ConnectivityMonitor.ConnectionState.ConnectedState) {
                return (AuthState)new AuthState.Online(authState.getLoggedIn());
            } else {
                // Reached only for a ConnectionState subtype outside the two branches above.
                throw new NoWhenBranchMatchedException();
            }
        }
    }
}
