package app.auth.model;

import android.os.Parcelable;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The signed-in user's merchant settings, as read from the user info. */
public interface SessionInfo extends Parcelable {
    String getUuid();

    String getUserUuid();

    String getOrganizationUuid();

    Currency2 getCurrency();

    TimeZoneId getTimeZoneId();

    CountryCode getCountryId();

    String getLocale();

    Locale getLocaleObject();

    String getTerminalLocaleString();

    Set<String> getBetaFeatures();

    Set<String> getFeatures();

    String getSerialNumber();

    String getModel();

    DeviceData getDeviceInfo();

    Map<String, String> getProperties();

    final class DefaultImpls {
        private DefaultImpls() {
        }

        /** The locale named by getLocale(), e.g. "es_MX" or "es-MX"; the default locale when none. */
        public static Locale localeOf(SessionInfo info) {
            String tag = info.getLocale();
            return tag == null || tag.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(tag.replace('_', '-'));
        }
    }
}
