/*
 * Supplies a new thread scheduler named "analytics" as a no-argument function; AnalyticsProviders
 * runs the shared instance once through a lazy holder.
 */
package analytics;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import threads.Scheduler;

public final class MetricsInitializer extends Lambda<Scheduler> implements Function0<Scheduler> {
    public static final MetricsInitializer instance = new MetricsInitializer();

    public MetricsInitializer() {
        super(0);
    }

    @Override
    public final Scheduler invoke() {
        return Scheduler.INSTANCE.newThreadScheduler("analytics");
    }
}
