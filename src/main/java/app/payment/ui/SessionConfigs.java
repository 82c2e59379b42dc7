/*
 * Holds one ValueRange of two string ids, returned to every caller.
 */
package app.payment.ui;

import app.checkout2.ValueRange;
import app.resources.StringIds;

public final class SessionConfigs {
    private static final ValueRange sessionConfig = new ValueRange(StringIds.L, StringIds.E);

    public static final ValueRange getSessionConfig() {
        return sessionConfig;
    }
}
