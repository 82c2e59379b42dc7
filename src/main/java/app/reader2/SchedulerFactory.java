package app.reader2;

import kotlin.Lazy;
import kotlin.LazyKt;
import threads.Scheduler;

/**
 * The card readers' scheduler: one thread, started on first use and shared by every reader
 * component, so reader state changes run one after another.
 */
public final class SchedulerFactory {
    private static final Lazy<Scheduler> reader = LazyKt.lazy(() -> Scheduler.INSTANCE.newThreadScheduler("reader"));

    private SchedulerFactory() {
    }

    public static Scheduler create(Scheduler.SchedulerCompanion companion) {
        return reader.getValue();
    }
}
