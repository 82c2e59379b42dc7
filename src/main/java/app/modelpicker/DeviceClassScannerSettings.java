/*
 * Scanner settings for classic-Bluetooth readers. The filter sets only the Classic transport, so
 * supports() does the selection by name prefix and device class. Every result is treated as
 * connectable.
 */
package app.modelpicker;

import android.bluetooth.BluetoothClass;

import app.bluetooth.DeviceFilter;
import app.bluetooth.ScanResult2;
import app.bluetooth.Transport;
import app.cardreader.MirivoModel;

public final class DeviceClassScannerSettings implements ScannerSettings {
    private final int deviceClass;

    private final MirivoModel readerModel;
    private final DeviceFilter settings;

    public DeviceClassScannerSettings(MirivoModel readerModel, int deviceClass) {
        this.readerModel = readerModel;
        this.deviceClass = deviceClass;
        this.settings = new DeviceFilter.DeviceFilterBuilder(Transport.Classic).build();
    }

    @Override
    public DeviceFilter getConfig() {
        return this.settings;
    }

    @Override
    public boolean supports(ScanResult2 result) {
        String name = result.getName();
        boolean z = false;
        // The prefix check is case-sensitive, and a null name rejects the result.
        if ((name == null || !kotlin.text.StringsKt.startsWith(name, "zalsaVel", false) ? 0 : 1) != 0) {
            BluetoothClass bc = result.getDeviceClass();
            // A result with no BluetoothClass is rejected; otherwise its class must equal the
            // value given at construction.
            if ((bc == null || bc.getDeviceClass() != this.deviceClass ? 0 : 1) != 0) {
                z = true;
            }
        }
        return z;
    }

    @Override
    public boolean canConnect(ScanResult2 result) {
        return true;
    }

    @Override
    public MirivoModel getReaderType() {
        return this.readerModel;
    }
}
