/*
 * Wraps RefundsViewModel.mutate as a two-argument Kotlin function so the state holder can take it
 * as its mutator. invoke casts both arguments to State, forwards them to the bound view model and
 * returns Unit.
 */
package app.refunds;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class StateMutator extends FunctionReferenceImpl implements Function2 {
    public StateMutator(Object refundsViewModel) {
        super(2, refundsViewModel, RefundsViewModel.class, "mutate",
                "mutate$acme_payments_sdk(Lcom/acme/payments/android/models/refunds/PaymentRefundsViewModel$State;Lcom/acme/payments/android/models/refunds/PaymentRefundsViewModel$State;)V",
                0);
    }

    @Override
    public Object invoke(Object oldState, Object newState) {
        mutateState((RefundsViewModel.State) oldState, (RefundsViewModel.State) newState);
        return Unit.INSTANCE;
    }

    /**
     * receiver is the object given to the constructor, and the cast fails if that is not a
     * RefundsViewModel.
     */
    public final void mutateState(RefundsViewModel.State oldState, RefundsViewModel.State newState) {
        ((RefundsViewModel) this.receiver).mutate(oldState, newState);
    }
}
