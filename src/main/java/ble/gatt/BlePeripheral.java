/*
 * Lazily opens and caches a GATT connection to one device and lists its services on request.
 * Bluetooth service state changes, delivered on the given scheduler, mark the peripheral stopped
 * and either disconnect or shut down the cached connection, while a working state clears the
 * stopped flag. connectPeripheral reuses a valid cached connection and waits up to 40 seconds for
 * a scan event when the device is not bonded. Under the instance lock it then rechecks the cache,
 * takes the shared connection lock for up to five seconds, and creates the connection through the
 * lookup function.
 */
package ble.gatt;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.BluetoothService;
import app.bluetooth.ConnectionLock;
import app.bluetooth.Packet;
import app.bluetooth.PacketReader;
import app.bluetooth.DeviceFilter;
import app.bluetooth.ConnectionManager;
import app.bluetooth.GattClient;
import app.bluetooth.Transport;

import app.state2.ValueListener;

import kotlin.jvm.functions.Function1;

import threads.Scheduler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public final class BlePeripheral implements LowEnergyPeripheral {
   private final String address;
   private final Function1<String, GattConnection> lookup;
   private final ConnectionLock timeouts;
   private final ConnectionManager scanner;
   private final BluetoothDevice device;
   private final DeviceFilter connectionId;
   private final ReentrantLock lock;
   /**
    * The cached connection is read without the lock on the fast path. It is written only while
    * lock is held, so a connect that rechecks stopped under lock cannot install a connection after
    * the listener has cleared it.
    */
   private volatile GattConnection peripheral;
   /**
    * Checked before the scan wait and again under lock, so a stop that arrives while waiting for
    * the scan event still rejects the connect.
    */
   private volatile boolean stopped;

   public BlePeripheral(BluetoothService service, Scheduler scheduler, BluetoothDevice device, ConnectionManager scanner, ConnectionLock timeouts, Function1<? super String, ? extends GattConnection> lookup) {
      this.device = device;
      this.scanner = scanner;
      this.timeouts = timeouts;
      this.lookup = (Function1<String, GattConnection>) lookup;
      this.lock = new ReentrantLock();
      // Filter matching this device's address on the LowEnergy transport, passed to
      // scanner.connect when the device is not bonded.
      this.connectionId = new DeviceFilter.DeviceFilterBuilder(Transport.LowEnergy).setAddress(this.device.getAddress()).build();
      this.address = this.device.getAddress();
      service.getState().subscribe(new ValueListener() {
         @Override
         public void onChanged(Object value) {
            // A disabled state disconnects the cached connection, while a stopped state below
            // calls shutdown instead; both mark the peripheral stopped and drop the cache under
            // lock.
            if (value instanceof BluetoothService.ScanState.DisabledState) {
               BlePeripheral.this.lock.lock();

               try {
                  BlePeripheral.this.stopped = true;
                  GattConnection current = BlePeripheral.this.peripheral;
                  if (current != null) {
                     current.disconnect();
                  }

                  BlePeripheral.this.peripheral = null;
               } finally {
                  BlePeripheral.this.lock.unlock();
               }
            } else if (value instanceof BluetoothService.ScanState.StoppedState) {
               BlePeripheral.this.lock.lock();

               try {
                  BlePeripheral.this.stopped = true;
                  GattConnection current = BlePeripheral.this.peripheral;
                  if (current != null) {
                     current.shutdown();
                  }

                  BlePeripheral.this.peripheral = null;
               } finally {
                  BlePeripheral.this.lock.unlock();
               }
            } else if (value instanceof BluetoothService.ScanState.WorkingState) {
               // A working state only clears the flag; no connection is opened until the next
               // listServices call.
               BlePeripheral.this.stopped = false;
            }

         }
      }, scheduler);
   }

   private final GattConnection connectPeripheral() throws IOException {
      if (this.stopped) {
         throw new IOException("Peripheral is stopped");
      } else {
         GattConnection current = this.peripheral;
         if (current != null) {
            // A cached connection that reports itself invalid is ignored and replaced below.
            GattConnection valid = current.isValid() ? current : null;
            if (valid != null) {
               return valid;
            }
         }

         // Unbonded devices must first be seen by the scanner, while bonded devices skip the scan
         // wait.
         if (this.device.getBondState() != BluetoothDevice.BOND_BONDED) {
            PacketReader events = this.scanner.connect(this.connectionId);
            Packet event = null;

            try {
               // poll() may throw TimeoutException without declaring it
               if (false) {
                  throw (TimeoutException) null;
               }
               // Waits at most 40 seconds; a timeout leaves event null, which becomes the "device
               // lookup failed" IOException.
               event = events.poll(40L, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
               // a timeout leaves the event empty
            } catch (Throwable e) {
               // Any other failure closes the reader with the cause attached and rethrows it.
               try {
                  throw e;
               } finally {
                  kotlin.io.CloseableKt.closeFinally(events, e);
               }
            }

            // On the normal path the reader is closed here without a cause, before the null check.
            kotlin.io.CloseableKt.closeFinally(events, null);
            if (event == null) {
               throw new IOException("The device lookup failed");
            }
         }

         ReentrantLock connectionLock = this.lock;
         connectionLock.lock();

         GattConnection connection;
         try {
            if (this.stopped) {
               throw new IOException("Peripheral is stopped");
            }

            // This recheck matters because another thread may have installed a valid connection
            // while this one waited for lock.
            current = this.peripheral;
            if (current != null) {
               current = current.isValid() ? current : null;
               if (current != null) {
                  return current;
               }
            }

            // The shared connection lock serializes GATT connection creation. On success it is not
            // unlocked here; it is released below only if creating the connection throws.
            if (!this.timeouts.tryLock("BlePeripheral", 5L, TimeUnit.SECONDS)) {
               throw new IOException("GATT connection timeout");
            }

            try {
               Function1<String, GattConnection> peripheralLookup = this.lookup;
               // When the device reports no name, the device address is used as the lookup key
               // instead.
               String name = this.device.getName();
               if (name == null) {
                  name = this.device.getAddress();
               }

               GattConnection peripheral = peripheralLookup.invoke(name);
               this.peripheral = peripheral;
               connection = peripheral;
            } catch (Exception e) {
               this.timeouts.unlock();
               throw e;
            }
         } finally {
            connectionLock.unlock();
         }

         return connection;
      }
   }

   @Override
   public List<GattClient> listServices() throws IOException, InterruptedException {
      // Each call may open a connection first, and an IOException from connectPeripheral
      // propagates to the caller.
      return this.connectPeripheral().getServices();
   }

   @Override
   public String getName() {
      // Returns the hardware address captured at construction, not the device name.
      return this.address;
   }
}
