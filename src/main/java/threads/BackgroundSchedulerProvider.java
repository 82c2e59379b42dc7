package threads;

import sb.p_2;

public final class BackgroundSchedulerProvider extends p_2<Scheduler> implements rb.a_2<Scheduler> {
    public static final BackgroundSchedulerProvider INSTANCE = new BackgroundSchedulerProvider();

    public BackgroundSchedulerProvider() {
        super(0);
    }

    @Override
    public final Scheduler a() {
        // Every call starts a new handler thread whose name ends in "background".
        return Scheduler.INSTANCE.newThreadScheduler("background");
    }
}
