package app.reader.config;

import gb.w_2;
import rb.p_2;
import sb.n_2;

/**
 * Passes the previous and the new state from the state machine's change hook on to
 * ReaderStateObserver.onStateChanged.
 */
public final class ReaderStateMutator extends n_2 implements p_2 {
    public ReaderStateMutator(Object observerStarter) {
        super(2, observerStarter, ReaderConfiguratorStarter.ReaderStateObserver.class, "mutate",
                "mutate$zettle_payments_sdk(Lcom/zalsavel/payments/android/readers/configuration/ReaderConfiguratorStarter$ReaderStateObserver$State;Lcom/zalsavel/payments/android/readers/configuration/ReaderConfiguratorStarter$ReaderStateObserver$State;)V",
                0);
    }

    /**
     * Both arguments must be State values; anything else fails the cast.
     */
    @Override
    public Object n(Object p1, Object p2) {
        mutate((ReaderConfiguratorStarter.ReaderStateObserver.State) p1, (ReaderConfiguratorStarter.ReaderStateObserver.State) p2);
        return w_2.a;
    }

    public final void mutate(ReaderConfiguratorStarter.ReaderStateObserver.State state, ReaderConfiguratorStarter.ReaderStateObserver.State state2) {
        ((ReaderConfiguratorStarter.ReaderStateObserver) b).onStateChanged(state, state2);
    }
}
