/*
 * Reports whether a device has any PayPal settings, whatever their contents. A null device and a
 * device with null PayPal settings both give false.
 */
package activation2;

import app.auth.model.Device;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PayPalAvailable extends Lambda<Boolean> implements Function1<Device, Boolean> {
    public static final PayPalAvailable INSTANCE = new PayPalAvailable();

    public PayPalAvailable() {
        super(1);
    }

    @Override
    public final Boolean invoke(Device device) {
        return Boolean.valueOf((device == null ? null : device.getPayPal()) != null);
    }
}
