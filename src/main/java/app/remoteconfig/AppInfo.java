package app.remoteconfig;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import secure.SecureStorage;

/** The app as the auth backend sees it: package, version and the device's unique id. */
public final class AppInfo {
    public static final Factory factory = new Factory();
    private final String packageName;
    private final String appVersion;
    private final String deviceId;

    public AppInfo(String packageName, String appVersion, String deviceId) {
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public static final class Factory {
        private Factory() {
        }

        public AppInfo create(Context context) {
            String version;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = info.versionName == null ? "" : info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = "";
            }
            return new AppInfo(context.getPackageName(), version, new SecureStorage(context).getDeviceId());
        }
    }
}
