/*
 * Wraps ReaderStateObserver.onStateChanged as a two-argument Kotlin function, so it can be passed
 * as the change callback when the observer creates its MutableState.
 */
package app.reader.config;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ReaderStateMutator extends FunctionReferenceImpl implements Function2 {
    /**
     * The receiver is the observer itself. The arity, name and signature strings only describe the
     * referenced function, and invoke never reads them.
     */
    public ReaderStateMutator(Object observerStarter) {
        super(2, observerStarter, ReaderConfiguratorStarter.ReaderStateObserver.class, "mutate",
                "mutate$zettle_payments_sdk(Lcom/zalsavel/payments/android/readers/configuration/ReaderConfiguratorStarter$ReaderStateObserver$State;Lcom/zalsavel/payments/android/readers/configuration/ReaderConfiguratorStarter$ReaderStateObserver$State;)V",
                0);
    }

    /**
     * Both arguments must be State instances, or the casts throw ClassCastException. The call
     * always returns Unit.
     */
    @Override
    public Object invoke(Object oldState, Object newState) {
        mutate((ReaderConfiguratorStarter.ReaderStateObserver.State) oldState, (ReaderConfiguratorStarter.ReaderStateObserver.State) newState);
        return Unit.INSTANCE;
    }

    public final void mutate(ReaderConfiguratorStarter.ReaderStateObserver.State state, ReaderConfiguratorStarter.ReaderStateObserver.State state2) {
        ((ReaderConfiguratorStarter.ReaderStateObserver) receiver).onStateChanged(state, state2);
    }
}
