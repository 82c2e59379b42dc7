/*
 * Function object that builds a GattConnection for a given name. It passes the name, together with
 * the stored context, device and shared connection lock, to GattConnection.factory. BlePeripheral
 * invokes it while holding both its own lock and the connection lock.
 */
package ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.bluetooth.ConnectionLock;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class DeviceLookup extends Lambda<GattConnection> implements Function1<String, GattConnection> {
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
   public final GattConnection invoke(String name) {
      return GattConnection.factory.invoke(name, this.context, this.device, this.lock);
   }
}
