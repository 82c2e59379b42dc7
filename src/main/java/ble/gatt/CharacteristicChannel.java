/*
 * Exposes one GATT characteristic as a readable frame channel. Each reader takes its own token on
 * a shared FrameChannel, and bytes passed to onData are written into that channel. The channel's
 * fetch callback issues a characteristic read on the connection. Errors fail the channel and close
 * closes it, while onComplete throws AssertionError unless a subclass overrides it.
 */
package ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import app.bluetooth.FrameChannel;
import app.bluetooth.ConnectionFactory;
import app.bluetooth.IdentifiedReader;
import app.bluetooth.ChannelToken;
import app.bluetooth.FrameReader;
import app.diagnostics.ByteSource;

public class CharacteristicChannel implements app.bluetooth.CharacteristicChannel, DataListener {
   private final UUID uuid;
   private final GattConnection peripheral;
   private final BluetoothGattCharacteristic characteristic;
   private final FrameChannel buffer;
   private final AtomicInteger counter;

   public CharacteristicChannel(final GattConnection peripheral, BluetoothGattCharacteristic characteristic, ConnectionFactory factory) {
      this.peripheral = peripheral;
      this.characteristic = characteristic;
      // FetchDataFunction binds fetchData to this instance, so when the channel invokes it, a read
      // of this characteristic is issued on the connection.
      this.buffer = factory.createSinkChannel(new FetchDataFunction(this));
      this.uuid = this.characteristic.getUuid();
      this.counter = new AtomicInteger();
   }

   /**
    * The buffer argument is ignored; the read always targets the characteristic captured at
    * construction.
    */
   private final void fetchData(FrameChannel buffer) {
      this.peripheral.readCharacteristic(this.characteristic);
   }

   /**
    * Each reader takes its own token on the buffer; every read pulls one value from the
    * characteristic.
    */
   @Override
   public FrameReader openReader() {
      // The token is taken once per reader and used for every read and for the final close of that
      // reader.
      final ChannelToken token = this.buffer.getHolder();
      return new FrameReader() {
         @Override
         public ByteSource read() {
            return buffer.openStream(token);
         }

         @Override
         public void close() {
            buffer.accepts(token);
         }
      };
   }

   @Override
   public final UUID getUuid() {
      return this.uuid;
   }

   @Override
   public final void onData(byte[] data) {
      // The trailing 0, 0, 6, null fill default-argument slots: mask 6 marks the second and third
      // optional parameters as defaulted, so the two zeros are placeholders.
      FrameChannel.DefaultArgs.write(this.buffer, data, 0, 0, 6, null);
   }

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

   /**
    * Static bridge that FetchDataFunction uses to reach the private fetchData.
    */
   public static final void access$fetchData(CharacteristicChannel instance, FrameChannel buffer) {
      instance.fetchData(buffer);
   }
}
