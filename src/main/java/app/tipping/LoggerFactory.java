package app.tipping;

import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;

/**
 * The tipping package's shared logger.
 */
public final class LoggerFactory {
    private static final Lazy<Logger> logger = LazyKt.lazy(() -> Logger.Companion.create("Tipping"));

    /**
     * The receiver argument is ignored.
     */
    public static final Logger getLogger(Logger.Companion receiver) {
        return logger.getValue();
    }
}
