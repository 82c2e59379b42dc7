/*
 * Decides whether PayPal may be offered for a device. The result is true only when the device is
 * non-null, has PayPal flags, and those flags report isSynced.
 */
package activation2;

import app.auth.model.Device;
import app.auth.model.ThreeFlags;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PayPalEligible extends Lambda<Boolean> implements Function1<Device, Boolean> {
    public static final PayPalEligible INSTANCE = new PayPalEligible();

    public PayPalEligible() {
        super(1);
    }

    @Override
    public final Boolean invoke(Device device) {
        boolean eligible = false;
        ThreeFlags flags;
        // Short-circuit order keeps getPayPal and isSynced from being called on null.
        if (device != null && (flags = device.getPayPal()) != null && flags.isSynced()) {
            eligible = true;
        }
        return Boolean.valueOf(eligible);
    }
}
