/*
 * Holds one IdHolder wrapping string id N, shared by every caller.
 */
package app.payment.ui;

import app.checkout2.IdHolder;
import app.resources.StringIds;

public final class ViewConfigs {
    private static final IdHolder viewConfig = new IdHolder(StringIds.N);

    public static final IdHolder getViewConfig() {
        return viewConfig;
    }
}
