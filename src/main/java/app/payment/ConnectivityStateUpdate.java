/*
 * Function1 update that maps a connectivity state onto the reader store. Disconnected and Initial
 * give Busy, ConnectedState gives Idle, and in each case the previous enabled flag is kept. Any
 * other connectivity state throws NoWhenBranchMatchedException.
 */
package app.payment;

import net.ixrino.ConnectivityMonitor;
import app.payment.ReaderStateManager.ReaderSession.ReaderState;

public final class ConnectivityStateUpdate extends kotlin.jvm.internal.Lambda<ReaderState> implements kotlin.jvm.functions.Function1<ReaderState, ReaderState> {
    public final ConnectivityMonitor.ConnectionState connectivityState;

    public ConnectivityStateUpdate(ConnectivityMonitor.ConnectionState connectivityState) {
        super(1);
        this.connectivityState = connectivityState;
    }

    @Override
    public final ReaderState invoke(ReaderState readerState) {
        ConnectivityMonitor.ConnectionState state = this.connectivityState;
        // Initial is treated like Disconnected, so reader responses are answered with NetworkError
        // until a connected state is seen.
        if (state instanceof ConnectivityMonitor.ConnectionState.Disconnected || state instanceof ConnectivityMonitor.ConnectionState.Initial) {
            return new ReaderState.Busy(readerState.isEnabled());
        }
        if (state instanceof ConnectivityMonitor.ConnectionState.ConnectedState) {
            return new ReaderState.Idle(readerState.isEnabled());
        }
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
