package app.modelpicker;

import logging.Logger;

public final class ScannerLogHolder {
    /**
     * A single base logger is shared by all scanners. Each instance derives a logger named after
     * itself.
     */
    private static final kotlin.Lazy logger;

    // Extension on the logger companion; the receiver itself is not used.
    public static final Logger getLogger(Logger.Companion companion) {
        return (Logger) logger.getValue();
    }

    static {
        logger = kotlin.LazyKt.lazy(ScannerLogFactory.INSTANCE);
    }
}
