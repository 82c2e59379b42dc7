/*
 * Supplies the refunds logger as a zero-argument Kotlin function whose invoke creates a logger
 * under a fixed name, for the lazy holder in RefundsLogger.
 */
package app.refunds;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import logging.Logger;

public final class RefundsLoggerFactory extends Lambda<Logger> implements Function0<Logger> {
    public static final RefundsLoggerFactory INSTANCE = new RefundsLoggerFactory();

    public RefundsLoggerFactory() {
        // The argument to super is the function's arity, here zero arguments.
        super(0);
    }

    @Override
    public final Logger invoke() {
        return Logger.Companion.create("PaymentRefundsViewModel");
    }
}
