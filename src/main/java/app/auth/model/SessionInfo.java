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

    /** The merchant's public name. */
    String getName();

    default CountryCode getCountryCode() {
        return getCountryId();
    }

    /** The signed-in user's full name (USER_FULL_NAME). */
    default String getUserName() {
        return getProperties().get("USER_FULL_NAME");
    }

    default String getDisplayName() {
        return getName();
    }

    default String getEmail() {
        return getProperties().get("EMAIL_ADDRESS");
    }

    /** The user's picture, as a URL template (IMAGE_URL_TEMPLATE). */
    default String getStatusUrl() {
        return getProperties().get("IMAGE_URL_TEMPLATE");
    }

    /** The id the tipping settings are kept under (PaymentConfig reads them by getUuid). */
    default String getUserId() {
        return getUuid();
    }

    default String getId() {
        return getUuid();
    }

    /** Feature flags, such as GRATUITY. */
    default Set<String> getFlags() {
        return getBetaFeatures();
    }

    /** The default tip percentage (GRATUITY_PERCENTAGE), or null. */
    default String getPercentage() {
        return getProperties().get("GRATUITY_PERCENTAGE");
    }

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
