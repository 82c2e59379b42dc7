package platform;

import android.os.SystemClock;

/**
 * Gives the current time ({@link #now}, wall-clock milliseconds) and the elapsed time since boot
 * ({@link #nowNanos}, in the time base of {@code Location.getElapsedRealtimeNanos}).
 */
public interface Clock {
    long now();

    long nowNanos();

    /** The device's clocks. */
    final class SystemTime implements Clock {
        @Override
        public long now() {
            return System.currentTimeMillis();
        }

        @Override
        public long nowNanos() {
            return SystemClock.elapsedRealtimeNanos();
        }
    }
}
