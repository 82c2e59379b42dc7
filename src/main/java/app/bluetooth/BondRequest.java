/*
 * Describes a pending bond with one device: await waits up to the given timeout and may throw
 * IOException, while onBondStateChanged receives bond state values as ints. BondRequestFactory,
 * exposed as FACTORY, builds each request as a new BluetoothBonder from the device, the Bluetooth
 * command sink and a scheduler.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import threads.Scheduler;

public interface BondRequest {

    boolean await(long timeout, TimeUnit timeUnit) throws IOException;


    void onBondStateChanged(int state);

    final class BondRequestFactory {

        public static final BondRequest.BondRequestFactory INSTANCE;

        /**
         * Arguments reach BluetoothBonder in a different order: bluetooth, scheduler, device.
         */
        public final BondRequest createBond(BluetoothDevice device, Bluetooth bluetooth, Scheduler scheduler) {
            return new BluetoothBonder(bluetooth, scheduler, device);
        }

        private BondRequestFactory() {
        }

        static {
            BondRequest.BondRequestFactory instance = new BondRequest.BondRequestFactory();
            INSTANCE = instance;
        }
    }

    BondRequest.BondRequestFactory FACTORY = BondRequest.BondRequestFactory.INSTANCE;
}
