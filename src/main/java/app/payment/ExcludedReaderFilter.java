package app.payment;

import kotlin.jvm.functions.Function1;

/**
 * The readers the payment session leaves out of its choice: those not enabled for payments.
 */
final class ExcludedReaderFilter implements Function1<ReaderContext, Boolean> {
    static final ExcludedReaderFilter INSTANCE = new ExcludedReaderFilter();

    private ExcludedReaderFilter() {
    }

    @Override
    public Boolean invoke(ReaderContext reader) {
        return !reader.isEnabled();
    }
}
