package app.payment.ui;

import app.checkout2.StatusConfig;
import app.resources.StringIds;

public final class StatusScreenConfigs {
    /**
     * Single shared config for all status screens; the ids are positional.
     */
    private static final StatusConfig statusConfig = new StatusConfig(StringIds.D, StringIds.M, StringIds.O);

    public static final StatusConfig getStatusConfig() {
        return statusConfig;
    }
}
