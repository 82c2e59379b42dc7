package app.payment;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import net.ixrino.ConnectivityMonitor;

/**
 * Disconnected and Initial (not yet connected) both count as Active, a network the signature cannot
 * be sent on (SignatureManager reports NetworkError), and Connected counts as Inactive, as
 * ReaderSessionManager groups the same states into busy and ready. The signed flag is always carried over. Any other connection state throws NoWhenBranchMatchedException.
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
        if ((state instanceof ConnectivityMonitor.ConnectionState.Disconnected) || (state instanceof ConnectivityMonitor.ConnectionState.Initial)) {
            updated = new SignatureReaderRegistry.SignatureManager.SignatureState.ActiveState(current.isSigned());
        } else if (state instanceof ConnectivityMonitor.ConnectionState.ConnectedState) {
            updated = new SignatureReaderRegistry.SignatureManager.SignatureState.InactiveState(current.isSigned());
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return updated;
    }
}
