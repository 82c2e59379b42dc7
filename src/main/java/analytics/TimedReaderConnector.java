package analytics;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import platform.Clock;

/**
 * Sends the stored events at most once per interval: a tracked event flushes the store when the
 * interval has passed since the last flush. A disabled connector never sends.
 */
final class TimedReaderConnector implements ReaderConnector {
    private final Context context;
    private final long intervalMillis;
    private final Clock clock;
    private final boolean enabled;
    private long lastFlush;

    TimedReaderConnector(Context context, long interval, TimeUnit timeUnit, Clock clock, boolean enabled) {
        this.context = context.getApplicationContext();
        this.intervalMillis = timeUnit.toMillis(interval);
        this.clock = clock;
        this.enabled = enabled;
        this.lastFlush = clock.now();
    }

    @Override
    public synchronized void connect() {
        long now = clock.now();
        if (enabled && now - lastFlush >= intervalMillis) {
            lastFlush = now;
            EventStore.provider.get(context).flush();
        }
    }
}
