/*
 * Function1 update that sets the enabled flag while keeping the Idle or Busy variant; for example,
 * Busy(false) with enabled true becomes Busy(true). When the flag already matches, the same
 * instance is returned. A variant other than Idle or Busy throws.
 */
package app.payment;

import app.payment.ReaderStateManager.ReaderSession.ReaderState;

public final class ReaderSessionEnabledUpdate extends kotlin.jvm.internal.Lambda<ReaderState> implements kotlin.jvm.functions.Function1<ReaderState, ReaderState> {
    public final boolean enabled;

    public ReaderSessionEnabledUpdate(boolean enabled) {
        super(1);
        this.enabled = enabled;
    }

    @Override
    public final ReaderState invoke(ReaderState readerState) {
        if (!(this.enabled == readerState.isEnabled())) {
            if (readerState instanceof ReaderState.Busy) {
                return new ReaderState.Busy(this.enabled);
            }
            if (readerState instanceof ReaderState.Idle) {
                return new ReaderState.Idle(this.enabled);
            }
            throw new kotlin.NoWhenBranchMatchedException();
        }
        return readerState;
    }
}
