package app.util.exception;

import sb.o_2;

public class ThrowableSuppressionStrategy extends mb.a_2 {
    @Override
    public void a(Throwable cause, Throwable exception) {
        o_2.f(cause, "cause");
        o_2.f(exception, "exception");
        // cause stays the primary error and exception is attached to it as suppressed, so neither
        // is lost.
        cause.addSuppressed(exception);
    }
}
