/*
 * Exposes a singleton factory that builds the SDK's event adapter as a TimestampedDispatcher from
 * the user config, the app info and the shared clock factory.
 */
package analytics;

import app.auth.model.UserConfig;
import app.diagnostics.AppInfo;
import app.state2.ObservableState;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import platform.ClockFactory;

public interface AnalyticsSdk extends EventTracker.EventAdapter {

  Factory factory = Factory.instance;

  public final class Factory {

    public static final Factory instance = new Factory();

    private Factory() {
    }

    public AnalyticsSdk create(ObservableState<UserConfig> userConfig,
                               AppInfo appInfo) {
      // Instants become UTC strings with milliseconds and a numeric offset, so instant 0 gives
      // 1970-01-01T00:00:00.000+0000. A new SimpleDateFormat is built on each call, so no
      // formatter instance is shared between calls.
      return new TimestampedDispatcher(userConfig, appInfo, ClockFactory.INSTANCE, instant -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format(new Date(instant));
          }
      );
    }
  }
}
