package app.payment;

import network.Connectivity;
import app.payment.ReaderStateManager.ReaderSession.ReaderState;

public final class ConnectivityStateUpdate extends kotlin.jvm.internal.Lambda<ReaderState> implements kotlin.jvm.functions.Function1<ReaderState, ReaderState> {
    public final Connectivity.State connectivityState;

    public ConnectivityStateUpdate(Connectivity.State connectivityState) {
        super(1);
        this.connectivityState = connectivityState;
    }

    @Override
    public final ReaderState g(ReaderState readerState) {
        Connectivity.State state = this.connectivityState;
        // Offline and Connecting both make the session Busy, and Online makes it Idle. Enabled is
        // carried over, and any other connectivity state throws.
        if (state instanceof Connectivity.State.Offline || state instanceof Connectivity.State.Connecting) {
            return new ReaderState.Busy(readerState.isEnabled());
        }
        if (state instanceof Connectivity.State.Online) {
            return new ReaderState.Idle(readerState.isEnabled());
        }
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
