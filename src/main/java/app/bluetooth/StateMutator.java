/*
 * Two-argument function given to the MutableState at construction. invoke casts both arguments to
 * ScanState and passes them, as old state then new state, to BluetoothImpl.updateScanning, which
 * registers or unregisters discovery callbacks at the Stopped boundary.
 */
package app.bluetooth;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class StateMutator extends FunctionReferenceImpl implements Function2 {
    public StateMutator(Object receiver) {
        super(2, receiver, BluetoothImpl.class, "mutate", "mutate$zettle_payments_sdk(Lcom/zalsavel/payments/android/bluetooth/Bluetooth$State;Lcom/zalsavel/payments/android/bluetooth/Bluetooth$State;)V", 0);
    }

    @Override
    public Object invoke(Object oldState, Object newState) {
        // Both casts fail unless the arguments are ScanState values.
        applyMutation((BluetoothService.ScanState) oldState, (BluetoothService.ScanState) newState);
        return Unit.INSTANCE;
    }

    public final void applyMutation(BluetoothService.ScanState oldState, BluetoothService.ScanState scanState) {
        ((BluetoothImpl) this.receiver).updateScanning(oldState, scanState);
    }
}
