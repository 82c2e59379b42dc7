/*
 * Function1 update that routes a reader status into its session's reducers. ResponsesReady goes to
 * reduceData, CommandExecuted goes to reduceNetwork, and any other status returns the current
 * state unchanged. Both reducers act through sends to the reader or backend and return the state
 * they were given.
 */
package app.payment;

import app.payment.ReaderStateManager.ReaderSession;
import app.payment.ReaderStateManager.ReaderSession.ReaderState;

public final class ReaderStatusUpdate extends kotlin.jvm.internal.Lambda<ReaderState> implements kotlin.jvm.functions.Function1<ReaderState, ReaderState> {
    public final app.cardreader.ReaderState status;
    public final ReaderSession session;

    public ReaderStatusUpdate(app.cardreader.ReaderState status, ReaderSession session) {
        super(1);
        this.status = status;
        this.session = session;
    }

    @Override
    public final ReaderState invoke(ReaderState readerState) {
        return this.status instanceof ReaderResult.ResponsesReady ? ReaderSession.reduceData(this.session, readerState, (ReaderResult.ResponsesReady) this.status) : this.status instanceof ReaderResult.CommandExecuted ? ReaderSession.reduceNetwork(this.session, readerState, (ReaderResult.CommandExecuted) this.status) : readerState;
    }
}
