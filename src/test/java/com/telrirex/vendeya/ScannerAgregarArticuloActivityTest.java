package com.telrirex.vendeya;

import android.content.Intent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.adapters.PosRepository;
import app.model.Session;

import static org.junit.Assert.assertEquals;

/** The camera scanner as the home screen's menu opens it (CANALID); the decoder's callback hands in the code. */
@RunWith(RobolectricTestRunner.class)
public class ScannerAgregarArticuloActivityTest {

    @Before
    public void setUp() throws Exception {
        PosFixture.setUp();
        PosFixture.loadBranch();
    }

    @Test
    public void scannedArticleIsAddedToTheTicket() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerAgregarArticuloActivity.class)
                .putExtra("com.telrirex.vendeya.CANALID", 2L);
        ScannerAgregarArticuloActivity scanner = Robolectric.buildActivity(ScannerAgregarArticuloActivity.class, intent).setup().get();
        scanner.barcodeResult(new BarcodeResult(new Result("7500000000202", null, null, BarcodeFormat.EAN_13), null));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.scanner_agregar_articulo_principal_linear_layout).getVisibility());
        scanner.findViewById(R.id.scanner_agregar_articulo_agregar_button).performClick();
        Session ticket = new PosRepository().findActivePedidoByCanal(2L);
        assertEquals(80.0, ticket.getCompletedHours(), 0.001);
    }
}
