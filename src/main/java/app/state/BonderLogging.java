package app.state;

import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;

/**
 * The V2 pairing flow's logger (ReaderBonder's state log), created once on first use. The receiver
 * argument is not read.
 */
public final class BonderLogging {
    private static final Lazy logger = LazyKt.lazy(() -> Logger.Companion.create("ReaderBonderV2"));

    public static final Logger getBonderLogger(Logger.Companion companion) {
        return (Logger) logger.getValue();
    }
}
