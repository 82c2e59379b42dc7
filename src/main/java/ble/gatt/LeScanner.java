/*
 * Abstraction over starting and stopping an LE scan with one filter, implemented by
 * AndroidLeScanner.
 */
package ble.gatt;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

public interface LeScanner {
   boolean startScan(ScanFilter filter, ScanSettings settings, ScanCallback callback);

   void stopScan(ScanCallback callback);
}
