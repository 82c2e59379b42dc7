package app.payment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to PaymentSessionMachine.mutate on a fixed receiver. super(2, ...) records an
 * arity of two and the target's name and signature.
 */
public final class TransactionMutator extends FunctionReferenceImpl implements Function2 {

    public TransactionMutator(Object receiver) {
        super(2, receiver, PaymentSessionMachine.class, "mutate",
                "mutate$zettle_payments_sdk(Lcom/zalsavel/payments/android/payment/Transaction$State;Lcom/zalsavel/payments/android/payment/Transaction$State;)V",
                0);
    }

    public void mutate$zettle_payments_sdk(Transaction.State oldState, Transaction.State newState) {
        ((PaymentSessionMachine) this.receiver).mutate$zettle_payments_sdk(oldState, newState);
    }

    @Override
    public Object invoke(Object oldState, Object newState) {
        // A ClassCastException is thrown if either argument is not a Transaction.State; the result
        // is always Unit.
        this.mutate$zettle_payments_sdk((Transaction.State) oldState, (Transaction.State) newState);
        return Unit.INSTANCE;
    }
}
