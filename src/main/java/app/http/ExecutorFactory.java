/*
 * Supplies, as a Kotlin no-argument function, the thread pool for asynchronous work; HttpClientKt
 * passes the single INSTANCE to a lazy delegate, so the pool is built once, on first use.
 */
package app.http;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executor factory
 */
public final class ExecutorFactory extends Lambda<ThreadPoolExecutor> implements Function0<ThreadPoolExecutor> {
    public static final ExecutorFactory INSTANCE;


    @NotNull
    @Override
    public final ThreadPoolExecutor invoke() {
        // There are always at least two core threads. For example, 8 processors give 4, while 2
        // processors give 1, which is raised to 2.
        int corePoolSize = Math.max(2, Runtime.getRuntime().availableProcessors() / 2);
        // A SynchronousQueue holds no tasks, so each submission goes to an idle thread or starts a
        // new one with no practical cap. Threads beyond the core count exit after 30 idle seconds.
        return new ThreadPoolExecutor(
                corePoolSize,
                Integer.MAX_VALUE,
                30L,
                TimeUnit.SECONDS,
                new SynchronousQueue()
        );
    }

    public ExecutorFactory() {
        super(0);
    }

    static {
        INSTANCE = new ExecutorFactory();
    }
}
