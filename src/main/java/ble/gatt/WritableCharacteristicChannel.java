/*
 * Adds writing to a characteristic channel. A Session built from the factory calls writeValue for
 * each chunk, which sends the requested range of the chunk to the connection. Each opened stream
 * acquires a usage on the connection and releases it through ReleaseUsageFunction. Completion and
 * errors go to the session, and close closes the session before the base buffer.
 */
package ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.IOException;

import app.bluetooth.ConnectionFactory;
import app.bluetooth.Session;
import app.bluetooth.FrameWriter;
import app.bluetooth.WritableCharacteristic;

import app.diagnostics.ByteSource;

public final class WritableCharacteristicChannel extends CharacteristicChannel implements WritableCharacteristic {
   private final int chunkSize;
   private final Session writer;
   private final GattConnection peripheral;
   private final BluetoothGattCharacteristic characteristic;

   public WritableCharacteristicChannel(final GattConnection peripheral, BluetoothGattCharacteristic characteristic, ConnectionFactory factory, int chunkSize) {
      super(peripheral, characteristic, factory);
      this.peripheral = peripheral;
      this.characteristic = characteristic;
      this.chunkSize = chunkSize;
      this.writer = factory.createSession(new WriteValueFunction(this));
   }

   private final boolean writeValue(Session writer, ByteSource chunk, int start, int size) {
      // 2 is WRITE_TYPE_DEFAULT, 1 is WRITE_TYPE_NO_RESPONSE
      int writeType = size == chunk.getSize() ? 2 : 1;
      // The write type depends only on size: with a 20-byte chunk, size 20 gives type 2 and size 8
      // gives type 1, whatever the start offset.
      this.peripheral.writeCharacteristic(this.characteristic, chunk.copyRange(start, size), writeType);
      return false;
   }

   @Override
   public void onComplete() {
      this.writer.finishWriting();
   }

   @Override
   public void onError(Throwable e) {
      this.writer.fail(e);
      // Fails the writer first and then the base read buffer, so both directions receive the
      // error.
      super.onError(e);
   }

   @Override
   public void close() throws IOException {
      this.writer.close();
      // The session is closed before the inherited read buffer.
      super.close();
   }

   @Override
   public FrameWriter openStream() {
      ForwardingSink stream = new ForwardingSink(this.writer, this.chunkSize, new ReleaseUsageFunction(this.peripheral));
      // The usage is acquired after the stream is built; the stream's ReleaseUsageFunction gives
      // it back.
      this.peripheral.acquireUsage();
      return stream;
   }

   public static final boolean access$writeValue(WritableCharacteristicChannel instance, Session writer, ByteSource chunk, int start, int size) {
      return instance.writeValue(writer, chunk, start, size);
   }
}
