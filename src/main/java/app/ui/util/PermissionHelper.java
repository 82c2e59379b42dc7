/*
 * Sends location and Bluetooth permission requests, enabling requests and the Authentication
 * option from a Fragment, and records denials from permission results. Request codes tie the two
 * halves together: 1001 location permission, 1002 location settings, 1003 Bluetooth enabling, 1004
 * Bluetooth permission. requestPermission picks the route for a CardOption. The Fragment must then
 * pass its permission results to onRequestPermissionsResult so the denial flags stay current.
 */
package app.ui.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.Fragment;

import app.cardreader.CardOption;

import app.login.SdkFacade;

import kotlin.jvm.internal.Intrinsics;

/**
 * Records in the "zalsaVel-SDK-Permissions" preferences whether fine location or Bluetooth scan was
 * denied. A recorded denial sends later requests to the settings screen instead of the system
 * dialog.
 */
public final class PermissionHelper {
    private final SharedPreferences preferences;

    public PermissionHelper(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = context.getSharedPreferences("zalsaVel-SDK-Permissions", 0);
    }

    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1002 and 1003 are only used for activity results here, so only 1001 and 1004 are
        // handled; any other code is ignored.
        if (requestCode != 1002) {
            switch (requestCode) {
                case 1001:
                    this.handleLocationResult(permissions, grantResults);
                    break;
                case 1004:
                    this.handleBluetoothResult(permissions, grantResults);
                    break;
                default:
                    break;
            }
        }

    }

    private final void handleLocationResult(String[] permissions, int[] grantResults) {
        int index = -1;
        for (int i = 0; i < permissions.length; ++i) {
            if (Intrinsics.areEqual(permissions[i], "android.permission.ACCESS_FINE_LOCATION")) {
                index = i;
                break;
            }
        }

        // A permission missing from the result counts as denied
        boolean showPermissionDialog = (index != -1 ? grantResults[index] : -1) != 0;
        // Stores true unless the entry is PERMISSION_GRANTED (0): [-1] stores true, [0] stores
        // false, and an empty result from a cancelled request also stores true.
        this.preferences.edit().putBoolean("zalsaVel-SDK-Permissions-Fine-Location-Denied", showPermissionDialog).apply();
    }

    private final void handleBluetoothResult(String[] permissions, int[] grantResults) {
        // Below API 31 a Bluetooth result leaves the flag untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int index = -1;
            for (int i = 0; i < permissions.length; ++i) {
                // Only the BLUETOOTH_SCAN entry sets the flag; the BLUETOOTH_CONNECT result
                // requested alongside it is not read.
                if (Intrinsics.areEqual(permissions[i], "android.permission.BLUETOOTH_SCAN")) {
                    index = i;
                    break;
                }
            }

            boolean showPermissionDialog = (index != -1 ? grantResults[index] : -1) != 0;
            this.preferences.edit().putBoolean("zalsaVel-SDK-Permissions-Bluetooth-Scan-Denied", showPermissionDialog).apply();
        }

    }

    public final void requestPermission(Fragment fragment, CardOption cardOption) {
        // Options not listed fall through with no request, and a null option throws
        // NullPointerException.
        switch (cardOption) {
            case FineLocationPermission:
                this.requestLocationPermission(fragment);
                break;
            case LocationEnabled:
                this.requestLocationEnable(fragment);
                break;
            case BluetoothEnabled:
                this.requestBluetoothEnable(fragment);
                break;
            case BluetoothPermission:
                this.requestBluetoothPermission(fragment);
                break;
            case Authentication:
                this.requestAuthentication(fragment);
        }

    }

    private final void requestAuthentication(Fragment fragment) {
        SdkFacade.Companion.getHttpClient().requestPermissions(fragment.requireActivity());
    }

    private final void requestLocationEnable(Fragment fragment) {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        // The settings screen reports back only as an activity result under 1002, which
        // onRequestPermissionsResult skips.
        fragment.startActivityForResult(intent, 1002);
    }

    private final void requestBluetoothEnable(Fragment fragment) {
        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
        int requestCode = 1003;
        fragment.startActivityForResult(intent, requestCode);
    }

    @TargetApi(23)
    private final void requestLocationPermission(Fragment fragment) {
        // The system dialog is used only when no denial is stored and Android gives no rationale
        // hint; a rationale hint, which Android gives after an earlier refusal, also leads to
        // settings.
        if (!this.preferences.getBoolean("zalsaVel-SDK-Permissions-Fine-Location-Denied", false) && !fragment.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
            String[] permission = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
            int requestCode = 1001;
            fragment.requestPermissions(permission, requestCode);
        } else {
            // Already denied once: send the user to the app's settings screen
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", fragment.requireContext().getPackageName(), (String) null));
            // This comes back as an activity result, not a permission result, so
            // handleLocationResult does not run and the stored flag keeps its value.
            fragment.startActivityForResult(intent, 1001);
        }

    }

    @TargetApi(31)
    private final void requestBluetoothPermission(Fragment fragment) {
        // Either a stored denial or a rationale hint for scan or for connect sends the user to
        // settings.
        if (!this.preferences.getBoolean("zalsaVel-SDK-Permissions-Bluetooth-Scan-Denied", false) && !fragment.shouldShowRequestPermissionRationale("android.permission.BLUETOOTH_SCAN") && !fragment.shouldShowRequestPermissionRationale("android.permission.BLUETOOTH_CONNECT")) {
            String[] permissions = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
            int requestCode = 1004;
            fragment.requestPermissions(permissions, requestCode);
        } else {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", fragment.requireContext().getPackageName(), (String) null));
            fragment.startActivityForResult(intent, 1004);
        }

    }
}
