/*
 * Adapts a bound StateReducer into a two-argument Kotlin function, so it can go wherever a
 * Function2 is expected. invoke casts both arguments to ReaderState, forwards them to the
 * receiver's onStateTransition and returns Unit.
 */
package app.state;

import app.cardreader.ReaderState;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class MirivoReaderMutator extends FunctionReferenceImpl implements Function2 {
    public MirivoReaderMutator(Object receiver) {
        // Records arity 2, the bound receiver, the owning class, the method name and the JVM
        // signature. Kotlin reads these for reflection, equality and toString of the reference.
        super(2, receiver, StateReducer.class, "mutate",
                "mutate$zettle_payments_sdk(Lcom/zalsavel/payments/android/readers/core/ReaderState;Lcom/zalsavel/payments/android/readers/core/ReaderState;)V",
                0);
    }
    @Override public Object invoke(Object previous, Object next) {
        mutate((ReaderState) previous, (ReaderState) next);
        return Unit.INSTANCE;
    }
    /**
     * The stored receiver is cast to StateReducer, so a receiver of any other type fails here with
     * ClassCastException.
     */
    public final void mutate(ReaderState previous, ReaderState next) {
        ((StateReducer) this.receiver).onStateTransition(previous, next);
    }
}
