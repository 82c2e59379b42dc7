package ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.bluetooth.ConnectionLock;

import rb.l_2;

import sb.p_2;

/**
 * Opens a new GattConnection on every call and caches nothing. Reusing connections is left to the
 * caller.
 */
public final class DeviceLookup extends p_2<GattConnection> implements l_2<String, GattConnection> {
   public final Context context;
   public final BluetoothDevice device;
   public final ConnectionLock lock;

   public DeviceLookup(Context context, BluetoothDevice device, ConnectionLock lock) {
      super(1);
      this.context = context;
      this.device = device;
      this.lock = lock;
   }

   @Override
   public final GattConnection g(String name) {
      return GattConnection.factory.create(name, this.context, this.device, this.lock);
   }
}
