/*
 * Holds the scanner logger in a Kotlin lazy, built on the first getScannerLogger call and shared
 * afterwards; the companion argument is ignored.
 */
package app.bluetooth;

import logging.Logger;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class ScannerLoggerKt {

    public static final Logger getScannerLogger(Logger.Companion companion) {
        return (Logger)logger.getValue();
    }

    private static final Lazy logger = LazyKt.lazy(ScannerLoggerInitializer.INSTANCE);
}
