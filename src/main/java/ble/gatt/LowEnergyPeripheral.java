package ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.bluetooth.BluetoothService;
import app.bluetooth.ConnectionLock;
import app.bluetooth.DeviceScanner;
import app.bluetooth.Peripheral;

public interface LowEnergyPeripheral extends Peripheral {
   LowEnergyPeripheral.Companion Companion = LowEnergyPeripheral.Companion.INSTANCE;

   public static final class Companion {
      public static final Companion INSTANCE = new Companion();

      private Companion() {
      }

      /**
       * Each peripheral gets its own DeviceLookup for opening GATT connections, and both share the
       * same ConnectionLock.
       */
      public final LowEnergyPeripheral create(Context context, BluetoothService service, DeviceScanner scanner, ConnectionLock timeouts, BluetoothDevice device) {
         DeviceLookup lookup = new DeviceLookup(context, device, timeouts);
         return new BlePeripheral(service, BluetoothService.Companion.getScheduler(), device, scanner, timeouts, lookup);
      }
   }
}
