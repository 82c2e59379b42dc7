/*
 * Function-reference adapter that lets a Session call WritableCharacteristicChannel's private
 * writeValue with four arguments. invoke casts writer and chunk to their types, unboxes start and
 * size from any Number, and boxes the boolean result. A receiver of any other type fails the cast.
 */
package ble.gatt;

import app.bluetooth.Session;

import app.diagnostics.ByteSource;

import kotlin.jvm.functions.Function4;

import kotlin.jvm.internal.FunctionReferenceImpl;

public final class WriteValueFunction extends FunctionReferenceImpl implements Function4 {
   public WriteValueFunction(Object receiver) {
      super(4, receiver, WritableCharacteristicChannel.class, "writeValue", "writeValue(Lcom/zalsavel/payments/android/bluetooth/DataWriter;Lcom/zalsavel/payments/android/core/DataChunk;II)Z", 0);
   }

   @Override
   public Object invoke(Object writer, Object chunk, Object start, Object size) {
      return this.writeValue((Session) writer, (ByteSource) chunk, ((Number) start).intValue(), ((Number) size).intValue());
   }

   public final Boolean writeValue(Session writer, ByteSource chunk, int start, int size) {
      return Boolean.valueOf(WritableCharacteristicChannel.access$writeValue((WritableCharacteristicChannel) this.receiver, writer, chunk, start, size));
   }
}
