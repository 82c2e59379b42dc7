/*
 * Caches one Logger built by the factory lambda on first access; the companion argument is
 * ignored, and each call returns that same instance.
 */
package app.card.session;

import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;

public final class MirivoReaderHolder {
    private static final Lazy readerLazy = LazyKt.lazy(MirivoReaderFactory.INSTANCE);

    public static final Logger getReader(Logger.Companion companion) {
        return (Logger) readerLazy.getValue();
    }
}
