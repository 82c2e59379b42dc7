/*
 * Holds one UiConfig built once from fourteen string ids, and returns that same instance to every
 * caller.
 */
package app.payment.ui;

import app.checkout2.UiConfig;
import app.resources.StringIds;

public final class QrScreenConfigs {
    private static final UiConfig qrConfig = new UiConfig(StringIds.q, StringIds.p, StringIds.u, StringIds.t, StringIds.A, StringIds.z, StringIds.y, StringIds.x, StringIds.s, StringIds.C, StringIds.B, StringIds.w, StringIds.v, StringIds.r);

    public static final UiConfig getQrConfig() {
        return qrConfig;
    }
}
