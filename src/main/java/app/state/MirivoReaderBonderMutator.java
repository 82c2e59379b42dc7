package app.state;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;

/**
 * Adapts MirivoReaderBonder.mutate to a two-argument function so MutableState can call it with the
 * old and new states. The receiver must be a MirivoReaderBonder.
 */
public final class MirivoReaderBonderMutator extends FunctionReference implements Function2 {


    public MirivoReaderBonderMutator(Object receiver) {
        super(2, receiver, MirivoReaderBonder.class,
                "mutate", "mutate$zettle_payments_sdk(Lcom/zalsavel/payments/android/readers/vendors/mirivo/ReaderBonderV1$State;Lcom/zalsavel/payments/android/readers/vendors/mirivo/ReaderBonderV1$State;)V", 0);
    }

    @Override
    public Object invoke(Object obj1, Object obj2) {
        // Both arguments must be BonderState, or the casts throw ClassCastException.
        mutate(
                (MirivoReaderBonder.BonderState) obj1,
                (MirivoReaderBonder.BonderState) obj2
        );
        return Unit.INSTANCE;
    }

    public final void mutate(MirivoReaderBonder.BonderState oldState, MirivoReaderBonder.BonderState newState) {
        ((MirivoReaderBonder)this.receiver).mutate(oldState, newState);
    }
}
