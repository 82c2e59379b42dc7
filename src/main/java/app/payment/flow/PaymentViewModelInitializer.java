/*
 * Zero-argument Kotlin function object that builds the Logger tagged "PaymentViewModel"; its
 * single shared instance can be handed to a lazy initializer.
 */
package app.payment.flow;

public final class PaymentViewModelInitializer extends kotlin.jvm.internal.Lambda<logging.Logger> implements kotlin.jvm.functions.Function0<logging.Logger> {
    public static final PaymentViewModelInitializer instance = new PaymentViewModelInitializer();

    public PaymentViewModelInitializer() {
        super(0);
    }

    /**
     * Passes the fixed string "PaymentViewModel" to Logger.Companion.create.
     */
    public final logging.Logger invoke() {
        return logging.Logger.Companion.create("PaymentViewModel");
    }
}
