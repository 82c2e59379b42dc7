/*
 * Holds one logger, created on first use by RefundsLoggerFactory and returned by getLogger
 * whatever key is passed.
 */
package app.refunds;

import kotlin.Lazy;
import kotlin.LazyKt;

import logging.Logger;

public final class RefundsLogger {
    private static final Lazy<Logger> logger = LazyKt.lazy(RefundsLoggerFactory.INSTANCE);

    public static final Logger getLogger(Logger.Companion key) {
        return logger.getValue();
    }
}
