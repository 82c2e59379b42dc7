package threads;

import sb.p_2;

public final class DefaultHandlerProvider extends p_2<Thread.UncaughtExceptionHandler> implements rb.a_2<Thread.UncaughtExceptionHandler> {
    public static final DefaultHandlerProvider INSTANCE = new DefaultHandlerProvider();

    public DefaultHandlerProvider() {
        super(0);
    }

    @Override
    public final Thread.UncaughtExceptionHandler a() {
        // Read on each call, so a default handler installed later still takes effect. It may be
        // null.
        return Thread.getDefaultUncaughtExceptionHandler();
    }
}
