package analytics;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TimedStringCache implements Timestamps {
    private final TimeFormatter provider;
    private final long ttlMillis;
    private String cachedValue;
    /**
     * Stamped when the string is regenerated, so a steady stream of calls still gets a new string
     * once the TTL has passed.
     */
    private long lastUpdatedMillis;

    public TimedStringCache(long ttl, TimeUnit timeUnit, TimeFormatter provider) {
        this.provider = provider;
        // For example, 5 SECONDS becomes 5000 ms. toMillis saturates at Long.MAX_VALUE on
        // overflow.
        this.ttlMillis = timeUnit.toMillis(ttl);
        this.cachedValue = "";
    }

    // Default-argument form: bit 4 of the mask selects the default formatter
    public TimedStringCache(long ttl, TimeUnit timeUnit, TimeFormatter provider, int mask, DefaultConstructorMarker marker) {
        this(ttl, timeUnit, (mask & 4) != 0 ? TimeFormatter.factory.create() : provider);
    }

    @Override
    public String format(long time) {
        // An empty formatted result counts as uncached and is regenerated on every call.
        synchronized (this) {
            // Regenerate when nothing is cached yet or more than the TTL passed since the last regeneration
            if (this.cachedValue.length() == 0 || time - this.lastUpdatedMillis > this.ttlMillis) {
                this.cachedValue = this.provider.format(time);
                this.lastUpdatedMillis = time;
            }

            return this.cachedValue;
        }
    }
}
