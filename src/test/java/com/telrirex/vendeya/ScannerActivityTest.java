package com.telrirex.vendeya;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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
}
