package app.state;

import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;

/** The V2 pairing flow's logger (tagged "ReaderBonder"), made on first use and shared. */
public final class BonderLogging {
    private static final Lazy<Logger> bonder = LazyKt.lazy(() -> Logger.Companion.create("ReaderBonder"));

    private BonderLogging() {
    }

    public static Logger getBonderLogger(Logger.Companion companion) {
        return bonder.getValue();
    }
}
