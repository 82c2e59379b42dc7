package app.payment.flow;

public final class PaymentViewModelProvider {
    // Created lazily on first access.
    private static final kotlin.Lazy viewModel = kotlin.LazyKt.lazy(PaymentViewModelInitializer.instance);

    /**
     * Returns the value held by viewModel, cast to logging.Logger.
     */
    public static logging.Logger getPaymentViewModel(logging.Logger.Companion loggerKey) {
        return (logging.Logger) viewModel.getValue();
    }
}
