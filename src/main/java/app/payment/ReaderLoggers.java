/*
 * Supplies one shared logger tagged for transaction validation, created on first use. The
 * companion argument is ignored.
 */
package app.payment;

import logging.Logger;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class ReaderLoggers {
    private static final Lazy loggerLazy = LazyKt.lazy(() -> TransactionLogger.getLogger(Logger.Companion).withTag("ReaderTransactionValidator"));

    public static final Logger getLogger(Logger.Companion companion) {
        return (Logger) loggerLazy.getValue();
    }
}
