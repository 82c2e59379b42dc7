package app.reader2;

import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;

/** The reader manager's logger (tagged "Readers"), made on first use and shared. */
public final class PaymentRequest {
    private static final Lazy<Logger> readers = LazyKt.lazy(() -> Logger.Companion.create("Readers"));

    private PaymentRequest() {
    }

    public static Logger getReadersLogger(Logger.Companion companion) {
        return readers.getValue();
    }
}
