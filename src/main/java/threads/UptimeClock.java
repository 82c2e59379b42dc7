package threads;

import android.os.SystemClock;

import sb.p_2;

public final class UptimeClock extends p_2<Long> implements rb.a_2<Long> {
    public static final UptimeClock INSTANCE = new UptimeClock();

    public UptimeClock() {
        super(0);
    }

    @Override
    public final Long a() {
        // Uptime excludes deep sleep, matching the Handler message time base.
        return SystemClock.uptimeMillis();
    }
}
