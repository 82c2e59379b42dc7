/*
 * Scheduled action for the Bluetooth permission poll: invoking it passes its receiver to
 * BluetoothImpl.onPermissionCheck, which rechecks permissions and schedules the next check.
 */
package app.bluetooth;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class PermissionCheckAction extends FunctionReferenceImpl implements Function0 {
    public PermissionCheckAction(Object receiver) {
        super(0, receiver, BluetoothImpl.class, "doCheckPermission", "doCheckPermission()V", 0);
    }

    @Override
    public Object invoke() {
        checkPermission();
        return Unit.INSTANCE;
    }

    public final void checkPermission() {
        // The receiver must be a BluetoothImpl; any other receiver fails this cast.
        BluetoothImpl.onPermissionCheck((BluetoothImpl) this.receiver);
    }
}
