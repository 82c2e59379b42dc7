package app.payment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to PaymentSessionMachine.onStateChanged on a fixed receiver. super(2, ...) records an
 * arity of two and the target's name and signature.
 */
public final class TransactionMutator extends FunctionReferenceImpl implements Function2 {

    public TransactionMutator(Object receiver) {
        super(2, receiver, PaymentSessionMachine.class, "onStateChanged",
                "onStateChanged(Lapp/payment/PaymentSession$State;Lapp/payment/PaymentSession$State;)V",
                0);
    }

    public void mutate(PaymentSession.State oldState, PaymentSession.State newState) {
        ((PaymentSessionMachine) this.receiver).onStateChanged(oldState, newState);
    }

    @Override
    public Object invoke(Object oldState, Object newState) {
        // A ClassCastException is thrown if either argument is not a PaymentSession.State; the result
        // is always Unit.
        this.mutate((PaymentSession.State) oldState, (PaymentSession.State) newState);
        return Unit.INSTANCE;
    }
}
