/*
 * Supplies the Logger named "Analytics" as a no-argument function, and AnalyticsProviders hands
 * its shared instance to a lazy holder that runs it once.
 */
package analytics;

import logging.Logger;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AnalyticsInitializer extends Lambda<Logger> implements Function0<Logger> {

    public static final AnalyticsInitializer instance = new AnalyticsInitializer();

    public AnalyticsInitializer() {
        super(0);
    }

    @Override
    public final Logger invoke() {
        return Logger.Companion.create("Analytics");
    }
}
