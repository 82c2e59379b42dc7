/*
 * Supplies the refund logger: a Kotlin lazy delegate builds one logger named "RefundsManager" on
 * the first getLogger call and returns that same instance on every later call.
 */
package payment.transaction;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import logging.Logger;

public final class RefundLogs {
    private static final Lazy logger$delegate;

    static {
        logger$delegate = LazyKt.lazy(RefundLoggerFactory.INSTANCE);
    }

    public static final Logger getLogger(Logger.Companion loggerKey) {
        return (Logger) logger$delegate.getValue();
    }

    /**
     * Zero-argument factory passed to LazyKt.lazy, whose default synchronized mode runs invoke at
     * most once.
     */
    public static final class RefundLoggerFactory extends Lambda<Logger> implements Function0<Logger> {
        public static final RefundLoggerFactory INSTANCE = new RefundLoggerFactory();

        public RefundLoggerFactory() {
            super(0);
        }

        @Override
        public final Logger invoke() {
            Logger.Companion companion = Logger.Companion;
            return companion.create("RefundsManager");
        }
    }

}
