package app.mirivo;

import kotlin.Unit;

/**
 * Callable bound to one MirivoLedLightsManager; calling it with (old, new) forwards to that
 * manager's mutate.
 */
public final class MutateReference extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function2 {
    public MutateReference(Object receiver) {
        super(2, receiver, MirivoLedLightsManager.class,
                "mutate", "mutate$example_payments_sdk(Lcom/example/payments/android/payment/vendors/mirivo/MirivoLedLightsManager$State;Lcom/example/payments/android/payment/vendors/mirivo/MirivoLedLightsManager$State;)V", 0);
    }

    public final void invoke(LedLightsManager.LedLightsState oldState, LedLightsManager.LedLightsState newState) {
        ((MirivoLedLightsManager) this.receiver).mutate(oldState, newState);
    }

    @Override
    public Object invoke(Object first, Object second) {
        // Arguments are cast unchecked, so both must be LedLightsState. The return value is always
        // Unit.INSTANCE.
        this.invoke((LedLightsManager.LedLightsState) first, (LedLightsManager.LedLightsState) second);
        return Unit.INSTANCE;
    }
}
