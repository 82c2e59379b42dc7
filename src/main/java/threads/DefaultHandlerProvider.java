/*
 * Returns the JVM-wide default uncaught exception handler as set at each call, possibly null;
 * UncaughtExceptionHandlers uses INSTANCE as the composite's fallback.
 */
package threads;

import kotlin.jvm.internal.Lambda;

public final class DefaultHandlerProvider extends Lambda<Thread.UncaughtExceptionHandler> implements kotlin.jvm.functions.Function0<Thread.UncaughtExceptionHandler> {
    public static final DefaultHandlerProvider INSTANCE = new DefaultHandlerProvider();

    public DefaultHandlerProvider() {
        super(0);
    }

    @Override
    public final Thread.UncaughtExceptionHandler invoke() {
        return Thread.getDefaultUncaughtExceptionHandler();
    }
}
