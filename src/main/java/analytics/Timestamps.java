/*
 * Formats times as strings. The default is a process-wide singleton that passes every call to one
 * TimedStringCache built with a five-minute span.
 */
package analytics;

import java.util.concurrent.TimeUnit;

public interface Timestamps {

  CachedTimestamps DEFAULT = CachedTimestamps.instance;

  String format(long time);

  final class CachedTimestamps implements Timestamps {

    public static final CachedTimestamps instance = new CachedTimestamps();

    private final TimedStringCache cache;

    private CachedTimestamps() {
      // Mask 4 keeps the cache's default for its third argument
      this.cache = new TimedStringCache(5, TimeUnit.MINUTES, null, 4, null);
    }

    @Override
    public String format(long time) {
      return cache.format(time);
    }
  }
}
