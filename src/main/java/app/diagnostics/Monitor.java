/*
 * A Monitor is an AppState that can be started and stopped. MonitorFactory maps a Context to one
 * LocationProvider for the whole process, created on the first call with double-checked locking.
 */
package app.diagnostics;

import android.content.Context;

import platform.ClockFactory;

import kotlin.jvm.functions.Function1;

import threads.Scheduler;

public interface Monitor extends AppState {
    final MonitorFactory COMPANION = MonitorFactory.INSTANCE;

    void start();

    void stop();

    static final class MonitorFactory implements Function1<Context, Monitor> {
        public static final MonitorFactory INSTANCE = new MonitorFactory();
        /**
         * volatile, so a thread that reads it outside the lock sees a fully built instance.
         */
        private static volatile Monitor instance;

        private MonitorFactory() {
        }

        @Override
        public Monitor invoke(Context context) {
            Monitor monitor = instance;
            if (monitor != null) {
                return monitor;
            }
            synchronized (this) {
                monitor = instance;
                if (monitor == null) {
                    // Only the first call's Context is used, through its application context;
                    // later calls get the cached monitor.
                    monitor = new LocationProvider(context.getApplicationContext(), ClockFactory.INSTANCE, Scheduler.INSTANCE.getDefault());
                    instance = monitor;
                }
            }
            return monitor;
        }
    }
}
