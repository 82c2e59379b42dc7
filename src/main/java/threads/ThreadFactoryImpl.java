/*
 * Creates plain threads and Android HandlerThreads named "Nimbus-<n>-<name>" and attaches the same
 * composite handler to each. One counter shared by both kinds supplies n. Threads are returned
 * unstarted, so the caller starts them.
 */
package threads;

import android.os.HandlerThread;

import kotlin.Unit;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implementation of ThreadFactory.
 */
public final class ThreadFactoryImpl implements ThreadFactory {
    private final CompositeUncaughtExceptionHandler exceptionHandler;
    private final AtomicInteger threadCounter;

    public ThreadFactoryImpl(CompositeUncaughtExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        this.threadCounter = new AtomicInteger(0);
    }

    private static void runTask(kotlin.jvm.functions.Function0 task) {
        task.invoke();
    }

    @Override
    public Thread newThread(String threadName, boolean daemon, kotlin.jvm.functions.Function0<Unit> r) {
        // incrementAndGet is atomic and starts at 1, so concurrent calls get distinct numbers. The
        // first thread might be "Nimbus-1-background" and the next "Nimbus-2-…".
        Thread thread = new Thread(() -> runTask(r), "Nimbus-" + this.threadCounter.incrementAndGet() + "-" + threadName);
        thread.setDaemon(daemon);
        thread.setUncaughtExceptionHandler(this.exceptionHandler);
        return thread;
    }

    public void addUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        // Threads already created hold the same composite, so a handler added later still applies
        // to them.
        this.exceptionHandler.addHandler(handler);
    }

    public HandlerThread createHandlerThread(String threadName) {
        HandlerThread handlerThread = new HandlerThread("Nimbus-" + this.threadCounter.incrementAndGet() + "-" + threadName);
        handlerThread.setUncaughtExceptionHandler(this.exceptionHandler);
        return handlerThread;
    }
}
