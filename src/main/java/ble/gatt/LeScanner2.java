/*
 * Runs the shared scan on an Android LE scanner adapter. startHardwareScan turns an optional
 * DeviceFilter into a ScanFilter and starts the scanner with fixed settings and one callback, and
 * stopHardwareScan stops it using that same callback. LeScanCallback posts results and failures
 * onto the dispatcher, where BaseScanner's onDeviceFound, onDeviceLost and onScanError update the
 * shared event list.
 */
package ble.gatt;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bluetooth.Bluetooth;
import app.bluetooth.DeviceFilter;
import app.bluetooth.ScannerLoggerKt;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

import platform.ClockFactory;
import logging.Logger;

import threads.Scheduler;

public final class LeScanner2 extends BaseScanner {

    private final LeScanner scannerAdapter;
    private final ScanSettings settings;
    private final LeScanCallback scanCallback;

    public LeScanner2(@NonNull Bluetooth adapterState,
                      @NonNull Scheduler dispatcher,
                      @NonNull LeScanner scannerAdapter,
                      @NonNull ClockFactory clock,
                      @NonNull ScanSettings settings) {
        super(adapterState, dispatcher, clock.getClock());
        this.scannerAdapter = scannerAdapter;
        this.settings = settings;
        // A single callback is kept for the scanner's lifetime because Android's stopScan must
        // receive the callback object that startScan was given.
        this.scanCallback = new LeScanCallback(dispatcher, this);
    }

    // bit 4 of defaults selects the default scanner, bit 0x10 the default settings
    public LeScanner2(Bluetooth adapterState,
                      Scheduler dispatcher,
                      LeScanner scannerAdapter,
                      ClockFactory clock,
                      ScanSettings settings,
                      int defaults,
                      DefaultConstructorMarker marker) {
        // Example: defaults 0x14 replaces both arguments, using an AndroidLeScanner and settings
        // built for the clock's version; defaults 0 keeps the values passed in.
        this(adapterState, dispatcher,
                (defaults & 4) != 0 ? new AndroidLeScanner() : scannerAdapter,
                clock,
                (defaults & 0x10) != 0 ? ScanConfigs.buildScanSettings(clock.getVersion()) : settings);
    }

    @Override
    public boolean startHardwareScan(@Nullable DeviceFilter filter) {
        boolean started;
        if (scannerAdapter.startScan(filter == null ? null : ScanConfigs.toScanFilter(filter),
                settings, scanCallback)) {
            ScannerLoggerKt.getScannerLogger(Logger.Companion).debug(
                    "LE scanner started");
            started = true;
        } else {
            ScannerLoggerKt.getScannerLogger(Logger.Companion).error(
                    "Error starting LE scanner");
            started = false;
        }
        return started;
    }

    @Override
    public void stopHardwareScan() {
        scannerAdapter.stopScan(scanCallback);
        ScannerLoggerKt.getScannerLogger(Logger.Companion).debug(
                "LE scanner stopped");
    }


    static final class LeScanCallback extends ScanCallback {

        private final Scheduler dispatcher;
        private final LeScanner2 scanner;

        public LeScanCallback(Scheduler dispatcher, LeScanner2 scanner) {
            this.dispatcher = dispatcher;
            this.scanner = scanner;
        }

        @Override
        public void onScanFailed(final int errorCode) {
            if (errorCode != SCAN_FAILED_ALREADY_STARTED) {
                dispatcher.postImmediately(() -> {
                    scanner.onScanError(
                            new IOException("Scan failed with code: " + errorCode));
                    return Unit.INSTANCE;
                });
            }
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            if (result == null) {
                return;
            }
            switch (callbackType) {
                case ScanSettings.CALLBACK_TYPE_ALL_MATCHES:
                case ScanSettings.CALLBACK_TYPE_FIRST_MATCH:
                    dispatcher.postImmediately(() -> {
                        scanner.onDeviceFound(new ScanDevice(result));
                        return Unit.INSTANCE;
                    });
                    break;
                case ScanSettings.CALLBACK_TYPE_MATCH_LOST:
                    if (result.getDevice() != null) {
                        dispatcher.postImmediately(() -> {
                            scanner.onDeviceLost(new ScanDevice(result));
                            return Unit.INSTANCE;
                        });
                    }
                    break;
            }
        }
    }
}
