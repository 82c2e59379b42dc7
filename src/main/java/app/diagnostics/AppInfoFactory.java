package app.diagnostics;

import android.content.Context;

import platform.ClockFactory;

import kotlin.text.Regex;

/**
 * Holds the patterns AppInfoImpl uses to clean the generated app name.
 */
public final class AppInfoFactory {
    // Combining marks left over after NFD normalization
    private static final Regex ACCENT_PATTERN = new Regex("\\p{Mn}+");
    // Characters not allowed in the generated app name
    private static final Regex INVALID_CHARS_PATTERN = new Regex("[^A-Za-z0-9 .\\-_]+");

    /**
     * uniqueDeviceId is kept as given, and device details come from ClockFactory.INSTANCE. Each
     * call builds a new AppInfoImpl and repeats the package lookup.
     */
    public static final AppInfo createAppInfo(AppInfo.AppInfoDefaults defaults, Context context, String uniqueDeviceId) {
        return new AppInfoImpl(context, uniqueDeviceId, ClockFactory.INSTANCE.getDeviceInfo());
    }

    public static final Regex getAccentPattern() {
        return ACCENT_PATTERN;
    }

    public static final Regex getSanitizePattern() {
        return INVALID_CHARS_PATTERN;
    }
}
