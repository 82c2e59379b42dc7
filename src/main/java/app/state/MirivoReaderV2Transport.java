/*
 * Caches one Logger built by MirivoReaderV2Loader on first call. TransportLoader derives its
 * tagged logger from this one.
 */
package app.state;

import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;

public final class MirivoReaderV2Transport {
    private static final Lazy transportLazy = LazyKt.lazy(MirivoReaderV2Loader.INSTANCE);
    public static final Logger getTransport(Logger.Companion key) {
        return (Logger) transportLazy.getValue();
    }
}
