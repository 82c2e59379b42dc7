package com.telrirex.vendeya;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.adapters.PosRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GastosActivityTest {

    private static GastosActivity open() {
        Bundle extras = new Bundle();
        extras.putBoolean("com.telrirex.vendeya.GERENTEREADONLY", false);
        return OfficeFixture.open(GastosActivity.class, extras);
    }

    private static AlertDialog addExpense(GastosActivity screen, int row, String amount) {
        ClientesActivityTest.clickRow(screen, R.id.gastoconceptos_recycler_view, row);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_agregar_gasto_monto_edittext)).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static String conceptTotal(GastosActivity screen, int row) {
        android.view.View item = ClientesActivityTest.row(screen, R.id.gastoconceptos_recycler_view, row);
        return ((android.widget.TextView) item.findViewById(R.id.gastoconcepto_total_textview)).getText().toString();
    }

    @Test
    public void addedExpensesAreTotalledByConceptAndUploaded() throws Exception {
        PosRepository repo = OfficeFixture.load(8);
        GastosActivity screen = open();
        addExpense(screen, 1, "150.5");
        addExpense(screen, 1, "49.5");
        assertEquals(2, repo.findGastos().size()); // both on the first concept of "Insumos"
        assertTrue(String.valueOf(screen.getSupportActionBar().getSubtitle()).contains("$200"));
        addExpense(screen, 2, "30");
        assertEquals("$200", conceptTotal(screen, 1));
        assertEquals("$30", conceptTotal(screen, 2));

        upload(screen, repo);
    }

    private static void upload(GastosActivity screen, PosRepository repo) throws Exception {
        OfficeFixture.aMinuteAgo(d -> repo.findGastosPendientes().forEach(g -> g.updatedAt = d));
        screen.findViewById(R.id.gasto_subir_button).performClick();
        OfficeFixture.waitUntil(() -> repo.findGastosPendientes().size() == 0);
    }

    @Test
    public void zeroAmountIsRefusedAndTheDialogStaysOpen() throws Exception {
        PosRepository repo = OfficeFixture.load(8);
        AlertDialog dialog = addExpense(open(), 1, "0");
        assertTrue(dialog.isShowing());
        assertEquals(0, repo.findGastos().size());
    }

    @Test
    public void clearDeletesTheSyncedExpenses() throws Exception {
        PosRepository repo = OfficeFixture.load(8);
        GastosActivity screen = open();
        addExpense(screen, 1, "20");
        android.view.Menu menu = OfficeFixture.menu(screen);
        MenuItem clear = menu.findItem(R.id.boton_gastoconcepto_accion_limpiar);
        screen.onOptionsItemSelected(clear);
        assertEquals(screen.getString(R.string.restcontroller_sincronizar_gastos_pendientes_label), ShadowToast.getTextOfLatestToast());

        upload(screen, repo);
        screen.onOptionsItemSelected(clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, repo.findGastos().size());
    }

    @Test
    public void downloadReloadsTheConcepts() throws Exception {
        OfficeFixture.load(8);
        GastosActivity screen = open();
        screen.findViewById(R.id.gasto_descargar_button).performClick();
        String done = screen.getString(R.string.inicio_mensaje_actualzacion_correcta);
        OfficeFixture.waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        OfficeFixture.search(OfficeFixture.menu(screen), R.id.boton_gastoconcepto_accion_buscar, "Luz");
        assertEquals(2, ClientesActivityTest.rows(screen, R.id.gastoconceptos_recycler_view));
    }
}
