/*
 * Zero-argument function reference that calls releaseUsage on its GattConnection receiver and
 * returns Unit. WritableCharacteristicChannel hands one to each ForwardingSink, pairing it with
 * the acquireUsage taken when the stream opens.
 */
package ble.gatt;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ReleaseUsageFunction extends FunctionReferenceImpl implements Function0 {
   public ReleaseUsageFunction(Object receiver) {
      super(0, receiver, GattConnection.class, "releaseUsage", "releaseUsage()V", 0);
   }

   @Override
   public Object invoke() {
      this.releaseUsage();
      return Unit.INSTANCE;
   }

   public final void releaseUsage() {
      ((GattConnection) this.receiver).releaseUsage();
   }
}
