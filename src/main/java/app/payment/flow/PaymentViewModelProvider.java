package app.payment.flow;

public final class PaymentViewModelProvider {
    // Created lazily on first access.
    private static final kotlin.Lazy viewModel = kotlin.LazyKt.lazy(PaymentViewModelInitializer.instance);

    /**
     * Returns the value held by viewModel, cast to m6.g_2.
     */
    public static m6.g_2 getPaymentViewModel(m6.g_2.a_2 loggerKey) {
        return (m6.g_2) viewModel.getValue();
    }
}
