/*
 * Provides one shared logger tagged "ReaderTransactionAuthorizer", derived from
 * TransactionLogger's logger and built on the first call to getAuthorizer.
 */
package app.payment;

import logging.Logger;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TransactionAuthorizers {
    private static final Lazy<Logger> authorizerLazy = LazyKt.lazy(AuthorizerInitializer.instance);

    /**
     * The companion argument is not used. Kotlin's default lazy is synchronized, so concurrent
     * first calls share a single built logger.
     */
    public static final Logger getAuthorizer(Logger.Companion companion) {
        return (Logger) authorizerLazy.getValue();
    }

    public static final class AuthorizerInitializer extends Lambda<Logger> implements Function0<Logger> {
        public static final AuthorizerInitializer instance = new AuthorizerInitializer();

        public AuthorizerInitializer() {
            super(0);
        }

        @Override
        public final Logger invoke() {
            return TransactionLogger.getLogger(Logger.Companion).withTag("ReaderTransactionAuthorizer");
        }
    }

}
