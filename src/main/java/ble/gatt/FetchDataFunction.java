/*
 * Function-reference wrapper that lets a FrameChannel call CharacteristicChannel's private
 * fetchData. invoke casts its argument to FrameChannel, forwards it through the static accessor,
 * and returns Unit; a receiver of any other type fails the cast.
 */
package ble.gatt;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

import app.bluetooth.FrameChannel;

public final class FetchDataFunction extends FunctionReferenceImpl implements Function1 {
   public FetchDataFunction(Object receiver) {
      super(1, receiver, CharacteristicChannel.class, "fetchData", "fetchData(Lcom/zalsavel/payments/android/bluetooth/DataBuffer;)V", 0);
   }

   @Override
   public Object invoke(Object buffer) {
      this.fetchData((FrameChannel) buffer);
      return Unit.INSTANCE;
   }

   public final void fetchData(FrameChannel buffer) {
      CharacteristicChannel.access$fetchData((CharacteristicChannel) this.receiver, buffer);
   }
}
