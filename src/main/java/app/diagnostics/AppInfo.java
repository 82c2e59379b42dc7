/*
 * Describes the running app: device id, display name, package, SDK name and version name. DEFAULTS
 * is a stateless singleton.
 */
package app.diagnostics;

public interface AppInfo {
    final AppInfoDefaults DEFAULTS = AppInfoDefaults.INSTANCE;

    String getUniqueDeviceId();

    String getAppName();

    String getPackageName();

    String getSdkName();

    String getVersionName();

    final class AppInfoDefaults {
        public static final AppInfoDefaults INSTANCE = new AppInfoDefaults();

        private AppInfoDefaults() {
        }
    }
}
