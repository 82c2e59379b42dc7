package com.telrirex.vendeya;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    @Test
    public void returnsTheDecodedCodeOrNothingWhenLeft() throws Exception {
        OfficeFixture.load();
        ScannerActivity screen = OfficeFixture.open(ScannerActivity.class, null);
        screen.barcodeResult(new BarcodeResult(new Result("7500000000903", null, null, BarcodeFormat.EAN_13), null));
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("7500000000903", shadowOf(screen).getResultIntent().getStringExtra("com.telrirex.vendeya.CODIGO"));

        ScannerActivity left = OfficeFixture.open(ScannerActivity.class, null);
        left.onSupportNavigateUp();
        assertEquals(0, shadowOf(left).getResultCode());
    }

    @Test
    public void leavingTheScreenReleasesTheCameraAndComingBackOpensItAgain() throws Exception {
        OfficeFixture.load();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // the device's back camera
        ActivityController<ScannerActivity> screen = Robolectric.buildActivity(ScannerActivity.class).setup();
        BarcodeView camera = ((DecoratedBarcodeView) screen.get().findViewById(R.id.scanner_barcodeview)).getBarcodeView();
        assertNotNull(camera.getCameraInstance());
        screen.pause();
        assertNull(camera.getCameraInstance());
        screen.resume();
        assertNotNull(camera.getCameraInstance());
    }
}
