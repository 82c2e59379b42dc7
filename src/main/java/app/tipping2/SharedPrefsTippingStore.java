/*
 * Persists tipping settings for each payment provider type in Android SharedPreferences: an
 * enabled flag and a list of tip percentages. Both are stored in one shared preferences file under
 * a key prefix plus the provider type. The first read of the enabled flag moves any value under an
 * older key in the app's default preferences file to the new key. Percentages are stored as one
 * comma-joined string and parsed back, falling back to 15, 20 and 25 when nothing usable is
 * stored.
 */
package app.tipping2;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class SharedPrefsTippingStore implements TippingStore {
    private final SharedPreferences globalPrefs;
    private final SharedPreferences localPrefs;
    private final List<Integer> defaultPercentages;
    private final char separator;

    public SharedPrefsTippingStore(final Context context) {
        globalPrefs = context.getSharedPreferences("zalsaVel-SDK-Tipping", Context.MODE_PRIVATE);
        // Package name plus "_preferences" is the file name Android uses for default shared
        // preferences; here it is read just for the legacy enabled flag.
        localPrefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        defaultPercentages = CollectionsKt.listOf(new Integer[]{PERCENTAGE_15, PERCENTAGE_20, PERCENTAGE_25});
        separator = SEPARATOR;
    }

    private String enabledKey(final String type) {
        return "tipping-enabled-" + type;
    }

    private String percentagesKey(final String type) {
        return "tipping-percentages-" + type;
    }

    @Override
    public boolean isTippingEnabled(final String paymentProviderType) {
        final String localAPIKey = "TIPPING_ENABLED_LOCALLY " + paymentProviderType;
        // If the legacy key exists, its value is moved: removed from the local file, written under
        // the new key and returned, so later calls read the global file instead.
        if (localPrefs.contains(localAPIKey)) {
            // Checking the old API layout to migrate previous settings
            final boolean isTippingEnabled = localPrefs.getBoolean(localAPIKey, false);
            localPrefs.edit().remove(localAPIKey).apply();
            setTippingEnabled(paymentProviderType, isTippingEnabled);
            return isTippingEnabled;
        }
        // A missing key means tipping is disabled.
        return globalPrefs.getBoolean(enabledKey(paymentProviderType), false);
    }

    @Override
    public List<Integer> getPercentages(final String paymentProviderType) {
        try {
            // A missing key yields "", which splits into one empty part; parseInt then throws and
            // the catch returns the defaults.
            final String percentages = globalPrefs.getString(percentagesKey(paymentProviderType), "");
            final List<Integer> result;
            if (percentages != null) {
                // Example: "10,15,20" gives [10, 15, 20]; parts are not trimmed, so " 15" makes
                // parseInt throw and the defaults are returned.
                final Iterable<String> parts = StringsKt.split(percentages, new char[]{separator}, false, 0);
                final List<Integer> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
                for (final String next : parts) {
                    list.add(Integer.parseInt(next));
                }
                result = list;
            } else {
                result = null;
            }
            // An empty parse result also falls back to the defaults.
            final List<Integer> allPercentages = (result != null ? !result.isEmpty() : false) ? result : null;
            return allPercentages != null
                    ? allPercentages
                    : defaultPercentages;
        } catch (final NumberFormatException exception) {
            return defaultPercentages;
        }
    }

    @Override
    public void setTippingEnabled(final String paymentProviderType, final boolean isTippingEnabled) {
        globalPrefs.edit().putBoolean(enabledKey(paymentProviderType), isTippingEnabled).apply();
    }

    @Override
    public void setPercentages(final String paymentProviderType, final List<Integer> percentages) {
        // Joins with the separator, no prefix or postfix and no limit, e.g. [10, 15, 20] becomes
        // "10,15,20", the form getPercentages splits.
        final String text = CollectionsKt.joinToString(percentages, String.valueOf(separator), "", "", -1, "...", PercentToText.INSTANCE);
        globalPrefs.edit().putString(percentagesKey(paymentProviderType), text).apply();
    }

    /**
     * One-argument function that turns each Integer into its decimal text for joinToString.
     */
    static public final class PercentToText extends Lambda implements Function1 {

        static final PercentToText INSTANCE = new PercentToText();

        PercentToText() {
            super(1);
        }

        public final CharSequence toText(int i) {
            return String.valueOf(i);
        }

        @Override
        public Object invoke(Object value) {
            return toText(((Number) value).intValue());
        }
    }

    static private final int PERCENTAGE_15 = 15;
    static private final int PERCENTAGE_20 = 20;
    static private final int PERCENTAGE_25 = 25;
    static private final char SEPARATOR = ',';
}
