package ble.gatt;

import gb.w_2;

import rb.l_2;

import sb.n_2;

import app.bluetooth.DataBuffer;

/**
 * Wraps fetchData as the buffer's fetch callback. The receiver must be a CharacteristicChannel or
 * the cast fails.
 */
public final class FetchDataFunction extends n_2 implements l_2 {
   public FetchDataFunction(Object receiver) {
      super(1, receiver, CharacteristicChannel.class, "fetchData", "fetchData(Lcom/zalsavel/payments/android/bluetooth/DataBuffer;)V", 0);
   }

   @Override
   public Object g(Object buffer) {
      this.fetchData((DataBuffer) buffer);
      return w_2.a;
   }

   public final void fetchData(DataBuffer buffer) {
      CharacteristicChannel.access$fetchData((CharacteristicChannel) this.b, buffer);
   }
}
