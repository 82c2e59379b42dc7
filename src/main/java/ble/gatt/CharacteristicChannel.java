package ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import app.bluetooth.DataBuffer;
import app.bluetooth.DataStreamFactory;
import app.bluetooth.IdentifiedReader;

/**
 * The buffer pulls data by issuing a characteristic read. Results come back through onData, and
 * failures through onError.
 */
public class CharacteristicChannel implements app.bluetooth.CharacteristicChannel, DataListener {
   private final UUID uuid;
   private final GattConnection peripheral;
   private final BluetoothGattCharacteristic characteristic;
   private final DataBuffer buffer;
   private final AtomicInteger counter;

   public CharacteristicChannel(final GattConnection peripheral, BluetoothGattCharacteristic characteristic, DataStreamFactory factory) {
      this.peripheral = peripheral;
      this.characteristic = characteristic;
      // Each fetch issues one readCharacteristic; the buffer argument is not used.
      this.buffer = factory.createBuffer(new FetchDataFunction(this));
      this.uuid = this.characteristic.getUuid();
      this.counter = new AtomicInteger();
   }

   private final void fetchData(DataBuffer buffer) {
      this.peripheral.readCharacteristic(this.characteristic);
   }

   @Override
   public final UUID getUuid() {
      return this.uuid;
   }

   @Override
   public final void onData(byte[] data) {
      DataBuffer.DefaultImpls.write$default(this.buffer, data, 0, 0, 6, null);
   }

   /**
    * Read channels never complete as a stream. Only the writable subclass handles completion.
    */
   @Override
   public void onComplete() {
      throw new AssertionError("Should never be called");
   }

   @Override
   public void onError(Throwable e) {
      this.buffer.fail(e);
   }

   @Override
   public void close() throws IOException {
      this.buffer.close();
   }

   public static final void access$fetchData(CharacteristicChannel $this, DataBuffer buffer) {
      $this.fetchData(buffer);
   }
}
