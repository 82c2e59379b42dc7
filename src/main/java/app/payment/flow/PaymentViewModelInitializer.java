package app.payment.flow;

public final class PaymentViewModelInitializer extends kotlin.jvm.internal.Lambda<m6.g_2> implements kotlin.jvm.functions.Function0<m6.g_2> {
    public static final PaymentViewModelInitializer instance = new PaymentViewModelInitializer();

    public PaymentViewModelInitializer() {
        super(0);
    }

    /**
     * Passes the fixed string "PaymentViewModel" to m6.g_2.a.b.
     */
    public final m6.g_2 a() {
        return m6.g_2.a.b("PaymentViewModel");
    }
}
