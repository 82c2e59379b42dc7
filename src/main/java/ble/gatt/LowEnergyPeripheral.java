/*
 * A peripheral that can list services, with a companion factory. create wires a DeviceLookup over
 * the context, device and connection lock into a BlePeripheral, whose state listener runs on the
 * Bluetooth service provider's scheduler. The same lock object serves as both the lookup's lock
 * and the peripheral's connection timeout lock.
 */
package ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.bluetooth.BluetoothService;
import app.bluetooth.ConnectionLock;
import app.bluetooth.ConnectionManager;
import app.bluetooth.ServiceLister;

public interface LowEnergyPeripheral extends ServiceLister {
   LowEnergyPeripheral.Companion Companion = LowEnergyPeripheral.Companion.INSTANCE;

   public static final class Companion {
      public static final Companion INSTANCE = new Companion();

      private Companion() {
      }

      public final LowEnergyPeripheral create(Context context, BluetoothService service, ConnectionManager scanner, ConnectionLock timeouts, BluetoothDevice device) {
         DeviceLookup lookup = new DeviceLookup(context, device, timeouts);
         return new BlePeripheral(service, BluetoothService.PROVIDER.getScheduler(), device, scanner, timeouts, lookup);
      }
   }
}
