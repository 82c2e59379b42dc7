/*
 * Callbacks for a data source, covering each received byte array, completion and errors.
 */
package ble.gatt;

import app.bluetooth.Identified;

public interface DataListener extends Identified {
   void onData(byte[] data);

   void onComplete();

   void onError(Throwable e);
}
