package app.state;

import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;

/**
 * The V1 reader driver's root logger, created once on first use; StateReducer tags it with the
 * reader's name. The receiver argument is not read.
 */
public final class LoggerExtensions {
    private static final Lazy logger = LazyKt.lazy(() -> Logger.Companion.create("ReaderV1"));

    public static final Logger readerLogger(Logger.Companion companion) {
        return (Logger) logger.getValue();
    }
}
