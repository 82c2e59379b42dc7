/*
 * Declares a one-method connector and a singleton factory that picks the implementation by
 * interval. A zero interval hands the context to AnalyticsGate.factory2, and any other interval
 * builds a timed connector.
 */
package analytics;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import platform.ClockFactory;

public interface ReaderConnector {
  void connect();

  Factory factory = Factory.INSTANCE;

  final class Factory {
    public static final Factory INSTANCE = new Factory();

    private Factory() {}

    // Bit 8 of the mask selects the default value for the last flag.
    public static ReaderConnector createDefault(Factory factory, Context context, long interval, TimeUnit timeUnit, boolean enabled, int mask, Object marker) {
      if ((mask & 8) != 0) {
        enabled = true;
      }
      return factory.create(context, interval, timeUnit, enabled);
    }

    public final ReaderConnector create(Context context, long interval, TimeUnit timeUnit, boolean enabled) {
      // When interval is 0, timeUnit and enabled are ignored. For example, interval 5 with SECONDS
      // gives a TimedReaderConnector that uses the clock from ClockFactory.
      return interval == 0 ? AnalyticsGate.factory2.create(context) : new TimedReaderConnector(context, interval, timeUnit, ClockFactory.INSTANCE.getClock(), enabled);
    }
  }
}
