/*
 * Adapts a two-argument Kotlin function to the bonder: invoke casts both arguments to BonderState
 * and forwards them as (old, new) to ReaderBonder.applyTransition.
 */
package app.state;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class StateMutator extends FunctionReferenceImpl implements Function2 {
    public StateMutator(Object receiver) {
        // Arity 2 matches the two state arguments. The receiver is the bonder, cast back in
        // mutate2.
        super(2, receiver, ReaderBonder.class, "mutate",
                "mutate(Lcom/zalsavel/payments/android/readers/vendors/mirivo/ReaderBonderV2$State;Lcom/zalsavel/payments/android/readers/vendors/mirivo/ReaderBonderV2$State;)V",
                0);
    }

    @Override
    public Object invoke(Object oldState, Object newState) {
        mutate2((ReaderBonder.BonderState) oldState, (ReaderBonder.BonderState) newState);
        return Unit.INSTANCE;
    }

    public final void mutate2(ReaderBonder.BonderState oldState, ReaderBonder.BonderState newState) {
        ReaderBonder.applyTransition((ReaderBonder) this.receiver, oldState, newState);
    }
}
