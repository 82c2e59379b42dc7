/*
 * Decides whether Venmo may be offered for a device. Unlike the other providers, it reads a
 * Toggle's isAllowed rather than a synced flag.
 */
package activation2;

import app.auth.model.Device;
import app.auth.model.Toggle;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class VenmoEligible extends Lambda<Boolean> implements Function1<Device, Boolean> {
    public static final VenmoEligible INSTANCE = new VenmoEligible();

    public VenmoEligible() {
        super(1);
    }

    @Override
    public final Boolean invoke(Device device) {
        boolean eligible = false;
        Toggle toggle;
        // Short-circuit order keeps getVenmo and isAllowed from being called on null.
        if (device != null && (toggle = device.getVenmo()) != null && toggle.isAllowed()) {
            eligible = true;
        }
        return Boolean.valueOf(eligible);
    }
}
