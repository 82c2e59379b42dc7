/*
 * Adapts PaymentViewModel.mutate into a Kotlin two-argument function bound to one view model, so
 * the store can hand it the previous and next flow state.
 */
package app.payment.flow;

public final class MutateStateReference extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function2 {
    public MutateStateReference(Object receiver) {
        super(2, receiver, PaymentViewModel.class, "mutate", "mutate(Lapp/payment/flow/PaymentFlowEvents$PaymentFlowState;Lapp/payment/flow/PaymentFlowEvents$PaymentFlowState;)V", 0);
    }

    @Override
    public Object invoke(Object old, Object state) {
        // Casts both arguments to flow states, then returns Unit as the function type requires.
        invoke((PaymentFlowEvents.PaymentFlowState) old, (PaymentFlowEvents.PaymentFlowState) state);
        return kotlin.Unit.INSTANCE;
    }

    public final void invoke(PaymentFlowEvents.PaymentFlowState previous, PaymentFlowEvents.PaymentFlowState next) {
        ((PaymentViewModel) this.receiver).mutate(previous, next);
    }
}
