package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Runs work on a background thread and hands results to the main thread; executeForeground runs
 * the work itself on the main thread. An exception from the work goes to onError.
 */
public final class DefaultTaskRunner implements TaskRunner {
    private final Executor background;
    private final Executor foreground;

    public DefaultTaskRunner(Executor background, Executor foreground) {
        this.background = background;
        this.foreground = foreground;
    }

    /** Bit 1 selects the default background executor, bit 2 the main-thread one. */
    public DefaultTaskRunner(Executor background, Executor foreground, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? Executors.newCachedThreadPool() : background,
                (mask & 2) != 0 ? new MainExecutor() : foreground);
    }

    @Override
    public <T> void run(Function0<? extends T> execute, Function1<? super T, Unit> onSuccess, Function1<? super Throwable, Unit> onError) {
        background.execute(() -> {
            try {
                T value = execute.invoke();
                foreground.execute(() -> onSuccess.invoke(value));
            } catch (Throwable error) {
                foreground.execute(() -> onError.invoke(error));
            }
        });
    }

    @Override
    public void execute(Function0<Unit> action, Function0<Unit> onSuccess, Function1<? super Throwable, Unit> onError) {
        run(action, unit -> onSuccess.invoke(), onError);
    }

    @Override
    public void executeForeground(Function0<Unit> action, Function0<Unit> onSuccess, Function1<? super Throwable, Unit> onError) {
        foreground.execute(() -> {
            try {
                action.invoke();
                onSuccess.invoke();
            } catch (Throwable error) {
                onError.invoke(error);
            }
        });
    }

    private static final class MainExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
