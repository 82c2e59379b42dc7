/*
 * Reads and writes, for each payment provider type, whether tipping is enabled and which tip
 * percentages to offer. The companion's create and its alias getInstance both build a new
 * SharedPreferences-backed store from a Context on each call.
 */
package app.tipping2;

import android.content.Context;

import java.util.List;

public interface TippingStore {
    boolean isTippingEnabled(String paymentProviderType);

    List<Integer> getPercentages(String paymentProviderType);

    void setTippingEnabled(String paymentProviderType, boolean isTippingEnabled);

    void setPercentages(String paymentProviderType, List<Integer> percentages);

    final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        public final TippingStore create(final Context context) {
            return new SharedPrefsTippingStore(context);
        }

        /** TransactionsManager's name for create. */
        public static TippingStore getInstance(final Context context) {
            return INSTANCE.create(context);
        }
    }

    static final Companion COMPANION = Companion.INSTANCE;
}
