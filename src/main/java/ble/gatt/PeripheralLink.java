/*
 * Contract for connecting with a timeout and a callback, disconnecting, shutting down, and
 * checking the bond state.
 */
package ble.gatt;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public interface PeripheralLink {
   void connect(long timeout, Function0<Unit> callback);

   void disconnect();

   void shutdown();

   void checkBonded(Function0<Boolean> callback);
}
