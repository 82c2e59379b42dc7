package com.telrirex.vendeya;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PosRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClientesActivityTest {

    static int rows(android.app.Activity screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    /** The row's view, after a layout pass of the list. */
    static android.view.View row(android.app.Activity screen, int list, int position) {
        RecyclerView view = screen.findViewById(list);
        view.measure(0, 0);
        view.layout(0, 0, 1000, 2000);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    static void clickRow(android.app.Activity screen, int list, int position) {
        row(screen, list, position).performClick();
    }

    @Test
    public void listsDownloadedClientsSearchesAndDownloadsAgain() throws Exception {
        OfficeFixture.load(5);
        ClientesActivity screen = OfficeFixture.open(ClientesActivity.class, null);
        assertEquals(2, rows(screen, R.id.cliente_recycler_view));
        OfficeFixture.search(OfficeFixture.menu(screen), R.id.boton_clientes_accion_buscar, "Luis");
        assertEquals(1, rows(screen, R.id.cliente_recycler_view));

        screen.findViewById(R.id.cliente_descargar_button).performClick();
        String done = screen.getString(R.string.inicio_mensaje_actualzacion_correcta);
        OfficeFixture.waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pickModeReturnsTheTappedOrScannedClient() throws Exception {
        OfficeFixture.load(5);
        Bundle ticket = new Bundle();
        ticket.putString("com.telrirex.vendeya.TICKETFOLIO", "folio-1");
        ClientesActivity screen = OfficeFixture.open(ClientesActivity.class, ticket);
        screen.onActivityResult(200, 1, new Intent().putExtra("com.telrirex.vendeya.CODIGO", "C002"));
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals("2", shadowOf(screen).getResultIntent().getStringExtra("com.telrirex.vendeya.CLIENTEID"));

        ClientesActivity again = OfficeFixture.open(ClientesActivity.class, ticket);
        clickRow(again, R.id.cliente_recycler_view, 0);
        assertEquals(2, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void unknownScannedCodeIsReported() throws Exception {
        OfficeFixture.load(5);
        ClientesActivity screen = OfficeFixture.open(ClientesActivity.class, null);
        screen.onActivityResult(200, 1, new Intent().putExtra("com.telrirex.vendeya.CODIGO", "X9"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("X9"));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void addedClientIsSavedAndUploaded() throws Exception {
        PosRepository repo = OfficeFixture.load(5);
        AgregarClienteActivity form = OfficeFixture.open(AgregarClienteActivity.class, null);
        ((EditText) form.findViewById(R.id.agregar_cliente_codigo_edittext)).setText("C003");
        ((EditText) form.findViewById(R.id.agregar_cliente_nombre_edittext)).setText("Rosa Díaz");
        form.findViewById(R.id.agregar_cliente_agregar_button).performClick();
        assertEquals(1, shadowOf(form).getResultCode());
        assertEquals("Rosa Díaz", repo.findClienteByCodigo("C003").getName());
        assertEquals(1, repo.findUnsyncedClientes().size());

        ClientesActivity screen = OfficeFixture.open(ClientesActivity.class, null);
        OfficeFixture.aMinuteAgo(d -> repo.findClienteByCodigo("C003").createdAt = d);
        screen.onActivityResult(201, 1, null);
        assertEquals(3, rows(screen, R.id.cliente_recycler_view));
        OfficeFixture.waitUntil(() -> repo.findUnsyncedClientes().size() == 0);
    }

    @Test
    public void formRefusesMissingNameAndEditsAClient() throws Exception {
        PosRepository repo = OfficeFixture.load(5);
        AgregarClienteActivity form = OfficeFixture.open(AgregarClienteActivity.class, null);
        form.findViewById(R.id.agregar_cliente_agregar_button).performClick();
        assertEquals(form.getString(R.string.agregar_cliente_mensaje_requerido_error), ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());

        Bundle edit = new Bundle();
        edit.putString("com.telrirex.vendeya.CLIENTEID", "1");
        AgregarClienteActivity editor = OfficeFixture.open(AgregarClienteActivity.class, edit);
        EditText name = editor.findViewById(R.id.agregar_cliente_nombre_edittext);
        assertEquals("Ana López", name.getText().toString());
        name.setText("Ana María López");
        editor.findViewById(R.id.agregar_cliente_agregar_button).performClick();
        assertEquals(1, shadowOf(editor).getResultCode());
        assertEquals("Ana María López", repo.findClienteById("1").getName());
    }
}
