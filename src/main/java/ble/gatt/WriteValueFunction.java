package ble.gatt;

import app.bluetooth.DataWriter;

import app.core.DataChunk;

import kotlin.jvm.functions.Function4;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Callback with four arguments for the writer. It unboxes start and size from Number and forwards
 * to writeValue, so it always yields Boolean.FALSE.
 */
public final class WriteValueFunction extends FunctionReferenceImpl implements Function4 {
   public WriteValueFunction(Object receiver) {
      super(4, receiver, WritableCharacteristicChannel.class, "writeValue", "writeValue(Lcom/zalsavel/payments/android/bluetooth/DataWriter;Lcom/zalsavel/payments/android/core/DataChunk;II)Z", 0);
   }

   @Override
   public Object k(Object writer, Object chunk, Object start, Object size) {
      return this.writeValue((DataWriter) writer, (DataChunk) chunk, ((Number) start).intValue(), ((Number) size).intValue());
   }

   public final Boolean writeValue(DataWriter writer, DataChunk chunk, int start, int size) {
      return Boolean.valueOf(WritableCharacteristicChannel.access$writeValue((WritableCharacteristicChannel) this.b, writer, chunk, start, size));
   }
}
