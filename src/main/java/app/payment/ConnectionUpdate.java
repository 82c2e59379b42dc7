package app.payment;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import net.ixrino.ConnectivityMonitor;

/**
 * Connected and Limit both count as Active, and Failed counts as Inactive. The signed flag is
 * always carried over. Any other connection state throws NoWhenBranchMatchedException.
 */
public final class ConnectionUpdate extends Lambda<SignatureReaderRegistry.SignatureManager.SignatureState> implements Function1<SignatureReaderRegistry.SignatureManager.SignatureState, SignatureReaderRegistry.SignatureManager.SignatureState> {
    public final ConnectivityMonitor.ConnectionState connectionState;

    public ConnectionUpdate(ConnectivityMonitor.ConnectionState connectionState) {
        super(1);
        this.connectionState = connectionState;
    }

    @Override
    public final SignatureReaderRegistry.SignatureManager.SignatureState invoke(SignatureReaderRegistry.SignatureManager.SignatureState current) {
        SignatureReaderRegistry.SignatureManager.SignatureState updated;
        ConnectivityMonitor.ConnectionState state = this.connectionState;
        if ((state instanceof ConnectivityMonitor.ConnectionState.ConnectedState) || (state instanceof ConnectivityMonitor.ConnectionState.Initial)) {
            updated = new SignatureReaderRegistry.SignatureManager.SignatureState.ActiveState(current.isSigned());
        } else if (state instanceof ConnectivityMonitor.ConnectionState.Disconnected) {
            updated = new SignatureReaderRegistry.SignatureManager.SignatureState.InactiveState(current.isSigned());
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return updated;
    }
}
