/*
 * Function that, on every call, asks the component's refresh token handler for the device id; it
 * fails if that handler is not yet assigned.
 */
package app.core;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeviceIdSupplier extends Lambda<String> implements Function0<String> {
    public final AuthComponent component;

    public DeviceIdSupplier(AuthComponent component) {
        super(0);
        this.component = component;
    }

    @Override
    public final String invoke() {
        return this.component.getRefreshTokenHandler().getDeviceId();
    }
}
