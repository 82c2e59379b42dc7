/*
 * Replaces the logged-in flag of the session's auth state while keeping its Online or Offline
 * kind. The session's login observer applies an instance through MutableState.update on each
 * AuthEvent.
 */
package app.emv;

import app.emv.ReaderUpdater.ReaderUpdateSession.AuthState;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SetLoggedIn extends Lambda<AuthState> implements Function1<AuthState, AuthState> {

    public final boolean loggedIn;

    public SetLoggedIn(boolean loggedIn) {
        super(1);
        this.loggedIn = loggedIn;
    }

    @Override
    public final AuthState invoke(AuthState authState) {
        AuthState result;
        if (authState instanceof AuthState.Offline) {
            result = new AuthState.Offline(loggedIn);
        } else {
            // Unreachable, since AuthState allows only these two subtypes.
            if (!(authState instanceof AuthState.Online)) {
                throw new NoWhenBranchMatchedException();
            }
            result = new AuthState.Online(loggedIn);
        }
        return result;
    }
}
