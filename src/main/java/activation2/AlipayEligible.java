/*
 * Decides whether Alipay may be offered for a device. The result is true only when the device is
 * non-null, has Alipay flags, and those flags report isSynced.
 */
package activation2;

import app.auth.model.Device;
import app.auth.model.ThreeFlagsWithLock;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AlipayEligible extends Lambda<Boolean> implements Function1<Device, Boolean> {
    public static final AlipayEligible INSTANCE = new AlipayEligible();

    public AlipayEligible() {
        super(1);
    }

    @Override
    public final Boolean invoke(Device device) {
        boolean eligible = false;
        ThreeFlagsWithLock flags;
        // The && chain short-circuits, so getAlipay is called only on a non-null device and
        // isSynced only on non-null flags.
        if (device != null && (flags = device.getAlipay()) != null && flags.isSynced()) {
            eligible = true;
        }
        return Boolean.valueOf(eligible);
    }
}
