/*
 * Starts and stops Bluetooth LE scans through the platform's default adapter. startScan returns
 * false when there is no adapter, the adapter is disabled, or no LE scanner is available. The
 * single ScanFilter is wrapped in a list only when the hardware supports offloaded filtering;
 * otherwise the scan runs with a null filter list.
 */
package ble.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import app.bluetooth.BluetoothLoggerKt;
import logging.Logger;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class AndroidLeScanner implements LeScanner {
   @Override
   public boolean startScan(ScanFilter filters, ScanSettings settings, ScanCallback callback) {
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      if (adapter == null) {
         return false;
      } else if (!adapter.isEnabled()) {
         return false;
      } else {
         List filterList;
         // Without offloaded filtering support, any given filter is dropped and a null list is
         // passed, so the scanner does not filter results for this call.
         if (adapter.isOffloadedFilteringSupported()) {
            if (filters != null) {
               filterList = CollectionsKt.listOf(filters);
            } else {
               BluetoothLoggerKt.getBluetoothLogger(Logger.Companion).debug("LE scanner started without filters. It may slowdown scanning");
               filterList = null;
            }
         } else {
            // The debug message is logged only on hardware that supports offloaded filtering; here
            // the filter is dropped without a log.
            filterList = null;
         }

         BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
         boolean started = false;
         if (scanner != null) {
            scanner.startScan(filterList, settings, callback);
            started = true;
         }

         return started;
      }
   }

   @Override
   public void stopScan(ScanCallback callback) {
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      // stopScan skips the call when the adapter is missing or off, or when no scanner exists, so
      // it can be called after Bluetooth was turned off.
      boolean enabled = adapter != null && adapter.isEnabled();
      if (enabled) {
         BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
         if (scanner != null) {
            scanner.stopScan(callback);
         }
      }

   }
}
