/*
 * Initializer for ComponentRegistry's lazy Logger, creating a logger named "PayPalQrc" when the
 * lazy first asks for it.
 */
package paypal.qrc.setup;

import logging.Logger;

import kotlin.jvm.internal.Lambda;

public final class NamedLoggerProvider extends Lambda<Logger> implements kotlin.jvm.functions.Function0<Logger> {
    public static final NamedLoggerProvider INSTANCE = new NamedLoggerProvider();

    public NamedLoggerProvider() {
        super(0);
    }

    @Override
    public final Logger invoke() {
        return Logger.Companion.create("PayPalQrc");
    }
}
