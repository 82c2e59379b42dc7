/*
 * Hands out one process-wide Logger, built by MirivoReaderV1Loader on first call and then cached
 * by the synchronized Kotlin Lazy.
 */
package app.state;

import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;

public final class MirivoReaderV1Transport {
    private static final Lazy transportLazy = LazyKt.lazy(MirivoReaderV1Loader.INSTANCE);
    public static final Logger getTransport(Logger.Companion key) {
        return (Logger) transportLazy.getValue();
    }
}
