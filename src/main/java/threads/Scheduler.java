/*
 * Scheduler contract: post a task after a delay under a string tag, cancel by tag, post at once,
 * and read a clock. SchedulerCompanion builds HandlerScheduler instances on a given Handler or on
 * a newly started handler thread. It also holds two lazily made shared schedulers, background and
 * main, each created on first request; getDefault returns the main one.
 */
package threads;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import kotlin.Lazy;
import kotlin.Unit;

import java.util.concurrent.TimeUnit;

/**
 * Scheduler interface for scheduling tasks.
 */
public interface Scheduler {
    /**
     * INSTANCE and Companion are the same singleton.
     */
    public static final SchedulerCompanion INSTANCE = SchedulerCompanion.INSTANCE;
    // Callers name the companion Scheduler.Companion
    public static final SchedulerCompanion Companion = SchedulerCompanion.INSTANCE;

    void postDelayed(String tag, long delay, TimeUnit unit, kotlin.jvm.functions.Function0<Unit> runnable);
    void cancel(String tag);
    void postImmediately(kotlin.jvm.functions.Function0<Unit> runnable);

    /** The scheduler's clock in milliseconds; the pinpad driver counts prompt deadlines from it. */
    default long now() {
        // HandlerScheduler does not override this, so it reports wall-clock time while its own
        // deadlines are computed from uptime.
        return System.currentTimeMillis();
    }

    final class SchedulerCompanion {
        public static final SchedulerCompanion INSTANCE = new SchedulerCompanion();
        /**
         * Kotlin's default lazy mode is synchronized. Each provider therefore runs at most once,
         * so only one background thread is started, and only when first asked for.
         */
        private static final Lazy<Scheduler> backgroundScheduler = kotlin.LazyKt.lazy(BackgroundSchedulerProvider.INSTANCE);
        private static final Lazy<Scheduler> mainScheduler = kotlin.LazyKt.lazy(MainSchedulerProvider.INSTANCE);

        private SchedulerCompanion() {
        }

        /**
         * A static form that takes the companion explicitly and otherwise matches
         * newHandlerScheduler.
         */
        public static Scheduler createScheduler(SchedulerCompanion companion, Handler handler) {
            return companion.newHandlerScheduler(handler);
        }

        private Scheduler newHandlerScheduler(Handler handler) {
            return new HandlerScheduler(UptimeClock.INSTANCE, Build.VERSION.SDK_INT, handler);
        }

        public Scheduler newThreadScheduler(String threadName) {
            HandlerThread handlerThread = ThreadFactory.DEFAULT.createHandlerThread(threadName);
            // The thread must be started first: getLooper waits for a started thread's looper and
            // returns null if the thread is not alive.
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            return newHandlerScheduler(new Handler(looper));
        }

        public Scheduler getBackgroundScheduler() {
            return backgroundScheduler.getValue();
        }

        public Scheduler getMainScheduler() {
            return mainScheduler.getValue();
        }

        /** The scheduler that callers get when they pass none: the main thread's. */
        public Scheduler getDefault() {
            return getMainScheduler();
        }
    }
}
