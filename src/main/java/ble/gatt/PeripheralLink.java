package ble.gatt;

import gb.w_2;

import rb.a_2;

public interface PeripheralLink {
   /**
    * The connect outcome arrives through the callback rather than as a return value.
    */
   void connect(long timeout, a_2<w_2> callback);

   void disconnect();

   void shutdown();

   void checkBonded(a_2<Boolean> callback);
}
