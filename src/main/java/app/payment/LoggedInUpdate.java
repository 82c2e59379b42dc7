/*
 * Returns the SignatureState with its signed flag set to the login result, keeping its Active or
 * Inactive kind.
 */
package app.payment;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LoggedInUpdate extends Lambda<SignatureReaderRegistry.SignatureManager.SignatureState> implements Function1<SignatureReaderRegistry.SignatureManager.SignatureState, SignatureReaderRegistry.SignatureManager.SignatureState> {
    public final boolean loggedIn;

    public LoggedInUpdate(boolean loggedIn) {
        super(1);
        this.loggedIn = loggedIn;
    }

    @Override
    public final SignatureReaderRegistry.SignatureManager.SignatureState invoke(SignatureReaderRegistry.SignatureManager.SignatureState current) {
        // When the flag already matches, the same instance is returned and no new state object is
        // made.
        if (current.isSigned() == this.loggedIn) {
            return current;
        }
        SignatureReaderRegistry.SignatureManager.SignatureState updated;
        // Only the flag changes; a state of any type other than the two nested ones throws
        // NoWhenBranchMatchedException.
        if (current instanceof SignatureReaderRegistry.SignatureManager.SignatureState.ActiveState) {
            updated = new SignatureReaderRegistry.SignatureManager.SignatureState.ActiveState(this.loggedIn);
        } else if (current instanceof SignatureReaderRegistry.SignatureManager.SignatureState.InactiveState) {
            updated = new SignatureReaderRegistry.SignatureManager.SignatureState.InactiveState(this.loggedIn);
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return updated;
    }
}
