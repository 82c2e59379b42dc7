package com.telrirex.vendeya;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.adapters.PosRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InventarioActivityTest {

    private static InventarioActivity open(boolean readOnly) {
        Bundle extras = new Bundle();
        extras.putBoolean("com.telrirex.vendeya.GERENTEREADONLY", readOnly);
        return OfficeFixture.open(InventarioActivity.class, extras);
    }

    /** Taps the first product and types the quantity into the stock dialog. */
    private static AlertDialog stockDialog(InventarioActivity screen, String quantity) {
        ClientesActivityTest.clickRow(screen, R.id.inventario_recycler_view, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_agregar_existencias_cantidad_edittext)).setText(quantity);
        return dialog;
    }

    private static void save(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsSearchesAndFindsAScannedCode() throws Exception {
        OfficeFixture.load(7);
        InventarioActivity screen = open(false);
        android.view.Menu menu = OfficeFixture.menu(screen);
        assertEquals(3, ClientesActivityTest.rows(screen, R.id.inventario_recycler_view));
        OfficeFixture.search(menu, R.id.boton_inventario_accion_buscar, "leche");
        assertEquals(1, ClientesActivityTest.rows(screen, R.id.inventario_recycler_view));
        screen.onActivityResult(300, 1, new Intent().putExtra("com.telrirex.vendeya.CODIGO", "7500000000903"));
        assertEquals(1, ClientesActivityTest.rows(screen, R.id.inventario_recycler_view));
    }

    @Test
    public void addedStockIsUploadedAndReadOnlyHidesUpload() throws Exception {
        PosRepository repo = OfficeFixture.load(7);
        InventarioActivity screen = open(false);
        save(stockDialog(screen, "5"));
        assertEquals(1, repo.findUnsyncedProductos().size());
        assertEquals(5.0, repo.findUnsyncedProductos().first().getQuantity(), 0.001);

        OfficeFixture.aMinuteAgo(d -> repo.findUnsyncedProductos().first().dueDate = d);
        screen.findViewById(R.id.inventario_subir_button).performClick();
        OfficeFixture.waitUntil(() -> repo.findUnsyncedProductos().size() == 0);

        assertEquals(View.GONE, open(true).findViewById(R.id.inventario_subir_button).getVisibility());
    }

    @Test
    public void removingMoreThanTheStockIsRefused() throws Exception {
        PosRepository repo = OfficeFixture.load(7);
        InventarioActivity screen = open(false);
        AlertDialog dialog = stockDialog(screen, "500");
        dialog.findViewById(R.id.dialog_agregar_existencias_negativas_switch).performClick();
        save(dialog);
        assertEquals(screen.getString(R.string.agregar_existencia_mensaje_cantidad_error).replace("{0}", "kg"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, repo.findUnsyncedProductos().size());
    }

    @Test
    public void downloadAsksFirstWhenProductsExist() throws Exception {
        OfficeFixture.load(7);
        InventarioActivity screen = open(false);
        screen.findViewById(R.id.inventario_descargar_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = screen.getString(R.string.inicio_mensaje_actualzacion_correcta);
        OfficeFixture.waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, ClientesActivityTest.rows(screen, R.id.inventario_recycler_view));
    }

    /** A 5 typed and then cleared is not added to the stock: the empty field counts as nothing. */
    @Test
    public void aQuantityClearedBeforeSavingAddsNoStock() throws Exception {
        PosRepository repo = OfficeFixture.load(7);
        AlertDialog dialog = stockDialog(open(false), "5");
        ((EditText) dialog.findViewById(R.id.dialog_agregar_existencias_cantidad_edittext)).setText("");
        save(dialog);
        assertEquals(0.0, repo.findUnsyncedProductos().first().getQuantity(), 0.001);
    }
}
