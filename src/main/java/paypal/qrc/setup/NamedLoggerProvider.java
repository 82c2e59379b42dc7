package paypal.qrc.setup;

import logging.Logger;

import sb.p_2;

public final class NamedLoggerProvider extends p_2<Logger> implements rb.a_2<Logger> {
    public static final NamedLoggerProvider INSTANCE = new NamedLoggerProvider();

    public NamedLoggerProvider() {
        super(0);
    }

    /**
     * Asks for a logger named PayPalQrc to mark this SDK's log lines.
     */
    @Override
    public final Logger a() {
        return Logger.INSTANCE.createLogger("PayPalQrc");
    }
}
