/*
 * Declares a peripheral that can bond, list services and receive discovery and link-state
 * notifications. It also exposes a singleton factory that builds BondingBluetoothPeripheral
 * instances. The factory's defaulting helper fills in each argument whose mask bit is set, then
 * delegates to createPeripheral.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothDevice;

import java.util.concurrent.TimeUnit;

import app.bluetooth.Bluetooth;
import app.bluetooth.BluetoothService;
import app.bluetooth.BondRequest;
import app.bluetooth.BondResult;
import app.bluetooth.ServiceLister;
import platform.ClockFactory;
import threads.Scheduler;

public interface BondablePeripheral extends ServiceLister {
    public static final PeripheralFactory factory = PeripheralFactory.INSTANCE;

    BondResult bond(long timeout, TimeUnit timeUnit);

    void notifyServicesDiscovered();

    void onLinkStateChanged(int state);

    public static final class PeripheralFactory {
        public static final PeripheralFactory INSTANCE = new PeripheralFactory();

        private PeripheralFactory() {
        }

        /**
         * Each set bit in mask replaces one argument: 16 the scheduler, 32 the bond request, 64
         * the timeout and 128 the unit. For mask 192 the timeout becomes 30 seconds, while the
         * given scheduler and bond request are kept.
         */
        public static BondablePeripheral create$default(PeripheralFactory peripheralFactory, Bluetooth bluetooth, ClockFactory radio, BluetoothDevice bluetoothDevice, SessionFactory sessionFactory, Scheduler scheduler, BondRequest bondRequest, long timeout, TimeUnit timeUnit, int mask, Object marker) {
            if ((mask & 16) != 0) {
                scheduler = BluetoothService.PROVIDER.getScheduler();
            }
            if ((mask & 32) != 0) {
                // Runs after the scheduler default, so when bits 16 and 32 are both set, the bond
                // request is built with the defaulted scheduler.
                bondRequest = BondRequest.FACTORY.createBond(bluetoothDevice, bluetooth, scheduler);
            }
            if ((mask & 64) != 0) {
                timeout = 30;
            }
            if ((mask & 128) != 0) {
                timeUnit = TimeUnit.SECONDS;
            }
            return peripheralFactory.createPeripheral(bluetooth, radio, bluetoothDevice, sessionFactory, scheduler, bondRequest, timeout, timeUnit);
        }

        public final BondablePeripheral createPeripheral(Bluetooth bluetooth, ClockFactory adapter, BluetoothDevice device, SessionFactory serviceFactory, Scheduler scheduler, BondRequest bondingHandler, long timeout, TimeUnit timeUnit) {
            return new BondingBluetoothPeripheral(bluetooth, adapter, device, serviceFactory, bondingHandler, timeout, timeUnit, scheduler);
        }
    }
}
