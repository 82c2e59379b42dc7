package app.payment;

import kotlin.jvm.functions.Function1;

/**
 * A reader's id, as the payment session keeps it among the excluded readers.
 */
final class ReaderIdSelector implements Function1<ReaderContext, String> {
    static final ReaderIdSelector INSTANCE = new ReaderIdSelector();

    private ReaderIdSelector() {
    }

    @Override
    public String invoke(ReaderContext reader) {
        return reader.getReaderId();
    }
}
