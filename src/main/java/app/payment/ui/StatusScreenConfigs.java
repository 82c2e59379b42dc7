/*
 * Holds one StatusTexts built from three string ids, returned to every caller.
 */
package app.payment.ui;

import app.checkout2.StatusTexts;
import app.resources.StringIds;

public final class StatusScreenConfigs {
    private static final StatusTexts statusConfig = new StatusTexts(StringIds.D, StringIds.M, StringIds.O);

    public static final StatusTexts getStatusConfig() {
        return statusConfig;
    }
}
