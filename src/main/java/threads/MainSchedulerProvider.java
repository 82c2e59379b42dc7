/*
 * Returns the scheduler that MainHandlers.INSTANCE.getMainHandler gives; the Scheduler companion
 * wraps INSTANCE lazily, so this runs once there.
 */
package threads;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.Lambda;

public final class MainSchedulerProvider extends Lambda<Scheduler> implements kotlin.jvm.functions.Function0<Scheduler> {
    public static final MainSchedulerProvider INSTANCE = new MainSchedulerProvider();

    public MainSchedulerProvider() {
        super(0);
    }

    @Override
    public final Scheduler invoke() {
        return app.handler.MainHandlers.INSTANCE.getMainHandler();
    }
}
