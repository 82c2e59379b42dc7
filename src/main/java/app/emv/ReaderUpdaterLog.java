/*
 * Returns one Logger shared by every session, built by ReaderUpdaterLogFactory on the first
 * request and reused afterwards.
 */
package app.emv;

import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;

public final class ReaderUpdaterLog {
    private static final Lazy<Logger> logLazy = LazyKt.lazy(ReaderUpdaterLogFactory.INSTANCE);

    public static final Logger getLog(Logger.Companion key) {
        Logger value = logLazy.getValue();
        return value;
    }

  
}
