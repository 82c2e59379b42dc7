package com.telrirex.vendeya;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.lifecycle.ProcessLifecycleOwner;
import app.auth.model.BackendHosts;
import app.bluetooth.BluetoothService;
import app.login.SdkCore;
import app.login.SdkHolder;
import app.login.SdkProcess;
import io.realm.Realm;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import signin.SignInServer;

/** The program's Application: onCreate sets Realm and the payment SDK up; the process lifecycle (the manifest's startup provider) starts the SDK with the first screen and stops it when none is left. */
@RunWith(RobolectricTestRunner.class)
public class VendeYAApplicationTest {
    private static SignInServer signIn;

    @BeforeClass
    public static void hosts() throws Exception {
        signIn = new SignInServer();
        System.setProperty(BackendHosts.PROPERTY, signIn.baseUrl());
    }

    @AfterClass
    public static void stop() {
        signIn.close();
        System.clearProperty(BackendHosts.PROPERTY);
    }

    @Test
    public void onCreateSetsTheSdkUpAndTheProcessLifecycleStartsAndStopsIt() throws Exception {
        VendeYAApplication app = (VendeYAApplication) RuntimeEnvironment.getApplication();
        assertSame(app, VendeYAApplication.getInstance());
        assertNotNull(Realm.getDefaultConfiguration());
        SdkCore core = SdkHolder.getCore();
        assertNotNull(core);
        AtomicReference<BluetoothService.ScanState> scan = new AtomicReference<>();
        core.getAnalytics().getState().subscribe(scan::set, BluetoothService.PROVIDER.getScheduler());

        // As on a device where the user granted Bluetooth scanning (else the scan stays Denied).
        org.robolectric.Shadows.shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_FINE_LOCATION");
        SdkProcess.lifecycle(); // the manifest's startup provider
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        until(() -> scan.get() != null && !(scan.get() instanceof BluetoothService.ScanState.StoppedState));
        screen.pause().stop(); // no screen left: the process lifecycle stops the SDK once its pause delay has run
        org.robolectric.shadows.ShadowLooper.idleMainLooper(ProcessLifecycleOwner.TIMEOUT_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        until(() -> scan.get() instanceof BluetoothService.ScanState.StoppedState);
    }

    private static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
