/*
 * Bound reference to PaymentReaderFragment.startPulseAnimation for the given fragment. invoke
 * starts the pulse through the static bridge and returns Unit. showPaymentState stores it for the
 * connecting state.
 */
package app.ui;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.FunctionReference;

public final class StartPulseFunctionD extends FunctionReference implements Function0 {
    public StartPulseFunctionD(Object receiver) {
        super(0, receiver, PaymentReaderFragment.class, "startPulseAnimation", "startPulseAnimation()V", 0);
    }

    @Override
    public Object invoke() {
        startPulseAnimation();
        return Unit.INSTANCE;
    }

    public final void startPulseAnimation() {
        PaymentReaderFragment.invokeStartPulseAnimation((PaymentReaderFragment) this.receiver);
    }
}
