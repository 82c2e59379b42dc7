/*
 * Two-argument function reference for the reader reducer's state changes. invoke casts both
 * arguments to ReaderState, passes the old and new state to the reducer's transition method, and
 * returns Unit.
 */
package app.card.session;

import app.cardreader.ReaderState;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class MutateStateRef extends FunctionReferenceImpl implements Function2 {
    public MutateStateRef(Object actionReducer) {
        super(2, actionReducer, ActionReducer.class, "mutate", "mutate$zettle_payments_sdk(Lcom/zalsavel/payments/android/readers/core/ReaderState;Lcom/zalsavel/payments/android/readers/core/ReaderState;)V", 0);
    }

    @Override
    public Object invoke(Object readerState, Object readerState2) {
        mutateState((ReaderState) readerState, (ReaderState) readerState2);
        return Unit.INSTANCE;
    }

    public final void mutateState(ReaderState readerState, ReaderState readerState2) {
        ((ActionReducer) receiver).transition(readerState, readerState2);
    }
}
