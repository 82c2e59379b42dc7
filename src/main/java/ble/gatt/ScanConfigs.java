/*
 * Builds the ScanSettings used for LE scans and maps a DeviceFilter to an Android ScanFilter on
 * its service UUID and address.
 */
package ble.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bluetooth.DeviceFilter;

import java.util.UUID;

import platform.VersionChecker;
import platform.SdkVersion;

public final class ScanConfigs {

    public static final ScanFilter toScanFilter(DeviceFilter deviceFilter) {
        return buildScanFilter(deviceFilter);
    }

    @SuppressLint("NewApi")
    @NonNull
    public static final ScanSettings buildScanSettings(@NonNull VersionChecker sdk) {
        ScanSettings.Builder builder = new ScanSettings.Builder();

        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

        if (sdk.isAtLeast(SdkVersion.Marshmallow)) {
            builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }

        return builder.build();
    }

    @Nullable
    private static ScanFilter buildScanFilter(@NonNull DeviceFilter deviceFilter) {
        if (deviceFilter.getServiceUuid() == null &&
                (deviceFilter.getAddress()) == null) {
            return null; // nothing to filter on
        }

        ScanFilter.Builder builder = new ScanFilter.Builder();

        UUID serviceUuid = deviceFilter.getServiceUuid();
        builder.setServiceUuid(serviceUuid != null ? new ParcelUuid(serviceUuid) : null);

        builder.setDeviceAddress(deviceFilter.getAddress());

        return builder.build();
    }
}
