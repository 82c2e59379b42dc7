/*
 * Contract for creating named threads. DEFAULT is a singleton that delegates to one
 * ThreadFactoryImpl, which carries the process-wide composite handler from
 * UncaughtExceptionHandlers. ThreadFactoryDefaults fills in an omitted daemon argument for callers
 * that pass a bitmask of supplied arguments.
 */
package threads;

import android.os.HandlerThread;

import kotlin.Unit;

/**
 * Factory interface for creating threads.
 */
public interface ThreadFactory {
    final ThreadFactoryCompanion DEFAULT = ThreadFactoryCompanion.INSTANCE;

    Thread newThread(String threadName, boolean daemon, kotlin.jvm.functions.Function0<Unit> r);

    /**
     * Default implementation of ThreadFactory.
     */
    final class ThreadFactoryCompanion implements ThreadFactory {
        public static final ThreadFactoryCompanion INSTANCE = new ThreadFactoryCompanion();
        /**
         * Every thread and handler thread made through DEFAULT shares this one numbering counter
         * and composite handler, so a handler added here reaches all of them.
         */
        private final ThreadFactoryImpl factory = new ThreadFactoryImpl(UncaughtExceptionHandlers.getInstance());

        private ThreadFactoryCompanion() {
        }

        @Override
        public Thread newThread(String threadName, boolean daemon, kotlin.jvm.functions.Function0<Unit> r) {
            return this.factory.newThread(threadName, daemon, r);
        }

        public void addUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
            this.factory.addUncaughtExceptionHandler(handler);
        }

        public HandlerThread createHandlerThread(String threadName) {
            return this.factory.createHandlerThread(threadName);
        }
    }

    final class ThreadFactoryDefaults {
        public static Thread newThreadDefault(ThreadFactory threadFactory, String threadName, boolean daemon, kotlin.jvm.functions.Function0 r, int mask, Object obj) {
            // Any non-null trailing argument is rejected.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: thread");
            }
            // Bit 2 of the mask marks an omitted daemon argument, which then defaults to false.
            return threadFactory.newThread(threadName, (mask & 2) != 0 ? false : daemon, r);
        }
    }
}
