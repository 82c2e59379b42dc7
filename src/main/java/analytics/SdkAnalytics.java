/*
 * Declares the SDK analytics adapter and a singleton factory that builds SdkAnalyticsImpl from the
 * observable user config and the app info.
 */
package analytics;

import app.auth.model.UserConfig;
import app.diagnostics.AppInfo;
import app.state2.ObservableState;

public interface SdkAnalytics extends EventTracker.EventAdapter {

  Factory factory = Factory.instance;

  public final class Factory {

    public static final Factory instance = new Factory();

    private Factory() {
    }

    public SdkAnalytics create(
        ObservableState<UserConfig> userConfig,
        AppInfo appInfo) {
      return new SdkAnalyticsImpl(userConfig, appInfo);
    }
  }
}
