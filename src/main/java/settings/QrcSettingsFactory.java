package settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.Flags;
import app.core.AuthClient;

/**
 * Builds the QR payment settings over a private preferences file.
 */
public final class QrcSettingsFactory {

    private QrcSettingsFactory() {
    }

    public static PaymentSettings create(PaymentSettings.Companion companion, Flags flags, Context context, AuthClient client) {
        final SharedPreferences preferences = context.getSharedPreferences("zalsavel-qrc-settings", Context.MODE_PRIVATE);
        return new PaymentSettings() {
            @Override
            public boolean isCancelPending() {
                return preferences.getBoolean("cancel_pending", false);
            }

            @Override
            public void setCancelPending(boolean pending) {
                preferences.edit().putBoolean("cancel_pending", pending).apply();
            }
        };
    }
}
