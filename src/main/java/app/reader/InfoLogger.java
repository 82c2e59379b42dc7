/*
 * Hands out one lazily built logger, created by InfoLoggerFactory on the first getLogger call and
 * reused afterwards.
 */
package app.reader;

import kotlin.Lazy;
import kotlin.LazyKt;

import logging.Logger;

public final class InfoLogger {
    private static final Lazy logger = LazyKt.lazy(InfoLoggerFactory.INSTANCE);

    public static Logger getLogger(Logger.Companion name) {
        return (Logger) logger.getValue();
    }
}
