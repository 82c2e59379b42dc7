/*
 * Supplies Kotlin's addSuppressed hook by checking both arguments for null and forwarding to
 * Throwable.addSuppressed on the cause.
 */
package app.util.exception;

import kotlin.jvm.internal.Intrinsics;

public class ThrowableSuppressionStrategy extends kotlin.internal.PlatformImplementations {
    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        cause.addSuppressed(exception);
    }
}
