/*
 * Computes every AppInfo value once, in the constructor, from the Context's own package data and
 * the given DeviceInfo, then returns them from final fields. The app name fills a fixed template
 * with device details and with cleaned-up app label, version and package. If the package or its
 * version name can't be found, construction ends with an exception.
 */
package app.diagnostics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import core.DeviceInfo;

import kotlin.text.StringsKt;

import java.text.Normalizer;

public final class AppInfoImpl implements AppInfo {
    private final String uniqueDeviceId;
    private final String appName;
    private final DeviceInfo deviceInfo;
    private final String packageName;
    private final String sdkVersion;
    private final String versionName;

    public AppInfoImpl(Context context, String uniqueDeviceId, DeviceInfo deviceInfo) {
        this.uniqueDeviceId = uniqueDeviceId;
        this.deviceInfo = deviceInfo;
        if ("1.32.0".length() == 0) {
            throw new AssertionError("Build is broken. Check that versionCode and versionName are properly set");
        }
        this.sdkVersion = "1.32.0";
        this.packageName = context.getApplicationContext().getPackageName();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // A NameNotFoundException for the app's own package is rethrown unchecked through
            // rethrow, so the constructor declares no checked exception.
            packageInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw rethrow(e);
        }
        String versionName = packageInfo == null ? null : packageInfo.versionName;
        // A null version name throws AssertionError, so getVersionName() never returns null.
        if (versionName == null) {
            throw new AssertionError();
        }
        this.versionName = versionName;
        // This has to come after the packageName and versionName assignments, because the template
        // step reads them through getters. A null label falls back to the package name.
        CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
        String model = deviceInfo.getDeviceModel();
        // Example: the label "Café" stays within 48 characters and loses its accent, giving
        // "Cafe". The version "1.2.3-beta+build7" is cut to 12 characters, "1.2.3-beta+b", and
        // then sanitized to "1.2.3-beta?b". Accents are not stripped from the version or the
        // package. The API level, the model ("Unknown" when null) and the locale go in unchanged.
        this.appName = StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace("{appName} {appVersion} AppId: {appPackage} SDK/1.32.0 (Android {deviceApiLevel}, {deviceModel}, {deviceLocale})", "{appName}", sanitizeTruncated(applicationLabel == null ? getPackageName() : applicationLabel, 48), false), "{appVersion}", sanitize(truncate(getVersionName(), 12)), false), "{appPackage}", sanitize(truncate(getPackageName(), 64)), false), "{deviceApiLevel}", deviceInfo.getApiLevel(), false), "{deviceModel}", model == null ? "Unknown" : model, false), "{deviceLocale}", deviceInfo.getLocale(), false);
    }

    private final String sanitize(CharSequence charSequence) {
        return AppInfoFactory.getSanitizePattern().replace(charSequence, "?");
    }

    private final String sanitizeTruncated(CharSequence charSequence, int maxLength) {
        return sanitize(stripAccents(truncate(charSequence, maxLength)));
    }

    private final String stripAccents(CharSequence charSequence) {
        // NFD splits "é" into "e" plus a combining mark, and the accent pattern then deletes the
        // mark.
        String normalize = Normalizer.normalize(charSequence, Normalizer.Form.NFD);
        return AppInfoFactory.getAccentPattern().replace(normalize, "");
    }

    private final String truncate(CharSequence charSequence, int maxLength) {
        return StringsKt.take(charSequence, maxLength).toString();
    }

    @Override
    public String getUniqueDeviceId() {
        return this.uniqueDeviceId;
    }

    @Override
    public String getAppName() {
        return this.appName;
    }

    @Override
    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public String getSdkName() {
        return this.sdkVersion;
    }

    @Override
    public String getVersionName() {
        return this.versionName;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast does nothing at run time, so the original checked exception
        // propagates. The RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
