/*
 * Reports whether a device has any Alipay settings at all, whatever their contents. A null device
 * and a device with null Alipay settings both give false.
 */
package activation2;

import app.auth.model.Device;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AlipayAvailable extends Lambda<Boolean> implements Function1<Device, Boolean> {
    public static final AlipayAvailable INSTANCE = new AlipayAvailable();

    public AlipayAvailable() {
        super(1);
    }

    @Override
    public final Boolean invoke(Device device) {
        return Boolean.valueOf((device == null ? null : device.getAlipay()) != null);
    }
}
