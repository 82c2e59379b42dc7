/*
 * Static holder for the installed component and for a lazily created scheduler and logger. Install
 * reads and sets the component under its lock. The lazy values are created once, on first access,
 * and are reused after that.
 */
package app.venmo.qrc;

import kotlin.Lazy;
import kotlin.LazyKt;

import logging.Logger;

import threads.Scheduler;

public final class VenmoQrcRegistry {

  private static final Lazy configLazy = LazyKt.lazy(ConfigLoader.INSTANCE);
  private static final Lazy loggerLazy = LazyKt.lazy(LoggerLoader.INSTANCE);
  /**
   * Null until an install call completes; while it stays null, install does the whole setup again.
   */
  private static VenmoQrcHolder componentHolder;

  public static final VenmoQrcHolder getComponent() {
    return VenmoQrcRegistry.componentHolder;
  }

  public static final void setComponent(VenmoQrcHolder component) {
    VenmoQrcRegistry.componentHolder = component;
  }

  public static final Scheduler getConfig(Scheduler.SchedulerCompanion companion) {
    return (Scheduler) configLazy.getValue();
  }

  public static final Logger getLogger(Logger.Companion companion) {
    return (Logger) loggerLazy.getValue();
  }

}
