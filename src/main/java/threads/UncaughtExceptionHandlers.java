/*
 * Holds the process's single composite handler, whose fallback is the JVM default handler at each
 * exception.
 */
package threads;

public final class UncaughtExceptionHandlers {
    private static final CompositeUncaughtExceptionHandler INSTANCE = new CompositeUncaughtExceptionHandler(DefaultHandlerProvider.INSTANCE);

    public static final CompositeUncaughtExceptionHandler getInstance() {
        return INSTANCE;
    }
}
