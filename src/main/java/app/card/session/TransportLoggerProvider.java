package app.card.session;

import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;

public final class TransportLoggerProvider {
    private static final Lazy transportLogger$delegate = LazyKt.lazy(TransportLoggerFactory.INSTANCE);

    /**
     * The key argument is not used. Every caller gets the same lazily created logger, tagged
     * Transport.
     */
    public static final Logger getTransportLogger(Logger.Companion $this$getTransportLogger) {
        return resolveLogger($this$getTransportLogger);
    }

    private static final Logger resolveLogger(Logger.Companion $this$resolveLogger) {
        return (Logger) transportLogger$delegate.getValue();
    }
}
