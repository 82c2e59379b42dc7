package ble.gatt;

import gb.w_2;

import rb.a_2;

import sb.n_2;

/**
 * Callback with no arguments that calls releaseUsage on the GattConnection passed as receiver.
 */
public final class ReleaseUsageFunction extends n_2 implements a_2 {
   public ReleaseUsageFunction(Object receiver) {
      super(0, receiver, GattConnection.class, "releaseUsage", "releaseUsage()V", 0);
   }

   @Override
   public Object a() {
      this.releaseUsage();
      return w_2.a;
   }

   public final void releaseUsage() {
      ((GattConnection) this.b).releaseUsage();
   }
}
