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
import org.robolectric.shadows.ShadowToast;

import app.adapters.PosRepository;
import app.model.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The camera scanner opened as the home screen's menu opens it (CANALID), behind the licence check (from the home
 * screen the REST stand-in's past date shows the expired dialog instead); the decoder's callback hands in the code.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerAgregarArticuloActivityTest {

    @Before
    public void setUp() throws Exception {
        PosFixture.setUp();
        PosFixture.loadBranch();
    }

    private static void scan(ScannerAgregarArticuloActivity scanner, String code) {
        scanner.barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.EAN_13), null));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scannedArticleIsAddedToTheTicketAndAnUnknownCodeIsNotRegistered() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerAgregarArticuloActivity.class)
                .putExtra("com.telrirex.vendeya.CANALID", 2L);
        ScannerAgregarArticuloActivity scanner = Robolectric.buildActivity(ScannerAgregarArticuloActivity.class, intent).setup().get();
        scan(scanner, "7500000000999");
        assertEquals(scanner.getString(R.string.scanner_agregar_articulo_mensaje_no_registrado_error), ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, scanner.findViewById(R.id.scanner_agregar_articulo_principal_linear_layout).getVisibility());

        scan(scanner, "7500000000202");
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.scanner_agregar_articulo_principal_linear_layout).getVisibility());
        scanner.findViewById(R.id.scanner_agregar_articulo_agregar_button).performClick();
        Session ticket = new PosRepository().findActivePedidoByCanal(2L);
        assertEquals(80.0, ticket.getCompletedHours(), 0.001);
    }
}
