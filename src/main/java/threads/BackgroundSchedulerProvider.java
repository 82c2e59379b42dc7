/*
 * When invoked, supplies a new scheduler on its own handler thread named "background"; the
 * Scheduler companion wraps INSTANCE lazily.
 */
package threads;

import kotlin.jvm.internal.Lambda;

public final class BackgroundSchedulerProvider extends Lambda<Scheduler> implements kotlin.jvm.functions.Function0<Scheduler> {
    public static final BackgroundSchedulerProvider INSTANCE = new BackgroundSchedulerProvider();

    public BackgroundSchedulerProvider() {
        // Zero is the lambda's arity: invoke takes no arguments.
        super(0);
    }

    @Override
    public final Scheduler invoke() {
        return Scheduler.INSTANCE.newThreadScheduler("background");
    }
}
