/*
 * Process-wide holder for the installed component and for two lazily built shared services, a
 * Scheduler and a Logger, which the installer fetches before wiring anything else.
 */
package paypal.qrc.setup;

import kotlin.Lazy;
import kotlin.LazyKt;

import logging.Logger;

import threads.Scheduler;

public final class ComponentRegistry {

    /**
     * Null until install finishes; install checks it to skip repeat calls once it is set.
     */
    private static ComponentHolder component;

    /**
     * Kotlin's lazy runs DefaultConfigProvider once on the first getValue and reuses the result;
     * getConfig ignores its companion argument.
     */
    private final static Lazy configLazy = LazyKt.lazy(DefaultConfigProvider.INSTANCE);

    /**
     * Same pattern for the Logger, with NamedLoggerProvider as the one-time initializer.
     */
    private final static Lazy clientLazy = LazyKt.lazy(NamedLoggerProvider.INSTANCE);

    /**
     * Retrieves the installed component, or null before installation
     */
    public static final ComponentHolder getComponent() {
        return component;
    }

    /**
     * Caches the installed component
     *
     * @param component installed dependency set
     */
    public static final void setComponent(ComponentHolder component) {
        ComponentRegistry.component = component;
    }

    public static final Scheduler getConfig(Scheduler.SchedulerCompanion c) {
        return (Scheduler) configLazy.getValue();
    }

    public static final Logger getClient(Logger.Companion c) {
        return (Logger) clientLazy.getValue();
    }

}
