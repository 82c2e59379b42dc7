/*
 * Supplies one Logger tagged "Transaction", created on the first getLogger call through Kotlin's
 * lazy, which synchronises initialisation by default. The companion argument is ignored, and every
 * call returns the same instance.
 */
package app.payment;

import logging.Logger;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TransactionLogger {
    private static final Lazy lazyLogger = LazyKt.lazy(Initializer.INSTANCE);

    public static final class Initializer extends Lambda<Logger> implements Function0<Logger> {
        public static final Initializer INSTANCE = new Initializer();

        public Initializer() {
            super(0);
        }

        @Override
        public final Logger invoke() {
            return Logger.Companion.create("Transaction");
        }
    }

    public static final Logger getLogger(Logger.Companion companion) {
        return (Logger) lazyLogger.getValue();
    }
}
