/*
 * Exposes two process-wide singletons, the analytics scheduler and the analytics logger, each
 * built by a synchronized Kotlin lazy on first access; neither getter reads its companion
 * argument.
 */
package analytics;

import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;
import threads.Scheduler;

public final class AnalyticsProviders {
    private static final Lazy metricsHolder$delegate =
            LazyKt.lazy(MetricsInitializer.instance);

    private static final Lazy analyticsHolder$delegate =
            LazyKt.lazy(AnalyticsInitializer.instance);

    public static final Scheduler getMetrics(Scheduler.SchedulerCompanion schedulers) {
        return (Scheduler) metricsHolder$delegate.getValue();
    }

    public static final Logger getAnalytics(Logger.Companion logs) {
        return (Logger) analyticsHolder$delegate.getValue();
    }
}
