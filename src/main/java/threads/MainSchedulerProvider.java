package threads;

import android.os.Handler;
import android.os.Looper;

import sb.p_2;

public final class MainSchedulerProvider extends p_2<Scheduler> implements rb.a_2<Scheduler> {
    public static final MainSchedulerProvider INSTANCE = new MainSchedulerProvider();

    public MainSchedulerProvider() {
        super(0);
    }

    @Override
    public final Scheduler a() {
        // Tasks run on the main thread through the main looper.
        return Scheduler.SchedulerCompanion.createScheduler(Scheduler.SchedulerCompanion.INSTANCE, new Handler(Looper.getMainLooper()));
    }
}
