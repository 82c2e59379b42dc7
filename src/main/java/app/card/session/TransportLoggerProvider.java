/*
 * Holds one lazily created transport logger shared by every caller. Kotlin's lazy runs
 * TransportLoggerFactory on first access and returns the cached instance afterwards.
 */
package app.card.session;

import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;

public final class TransportLoggerProvider {
    private static final Lazy transportLogger$delegate = LazyKt.lazy(TransportLoggerFactory.INSTANCE);

    public static final Logger getTransportLogger(Logger.Companion companion) {
        return resolveLogger(companion);
    }

    private static final Logger resolveLogger(Logger.Companion companion) {
        return (Logger) transportLogger$delegate.getValue();
    }
}
