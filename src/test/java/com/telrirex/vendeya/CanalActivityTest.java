package com.telrirex.vendeya;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.adapters.PosRepository;
import app.model.Session;
import printing.PrinterPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ticket screen as the home screen's status bar opens it (CANALID), over a quick-added coffee. */
@RunWith(RobolectricTestRunner.class)
public class CanalActivityTest {

    PosRepository repository;

    @Before
    public void setUp() throws Exception {
        PosFixture.setUp();
        PosFixture.loadBranch();
        repository = new PosRepository();
        repository.addArticleToSale(101L, 1L, 1.0, 35.0, "");
    }

    private static CanalActivity open(Intent intent) {
        CanalActivity canal = Robolectric.buildActivity(CanalActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return canal;
    }

    private static Intent channel(long canalId) {
        return new Intent(RuntimeEnvironment.getApplication(), CanalActivity.class).putExtra("com.telrirex.vendeya.CANALID", canalId);
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Quantities, a deleted line, tax added, shipping, cash and change, note, payment method, client and employee. */
    @Test
    public void worksTheTicket() {
        repository.addArticleToSale(201L, 1L, 1.0, 65.0, "");
        CanalActivity canal = open(channel(1L));
        PosFixture.row(canal, R.id.venta_recycler_view, 0).findViewById(R.id.row_venta_cantida_mas_button).performClick();
        PosFixture.row(canal, R.id.venta_recycler_view, 1).findViewById(R.id.row_venta_cantida_menos_button).performClick();
        Session ticket = repository.findActivePedidoByCanal(1L);
        assertEquals(1, repository.findLineasByFolio(ticket.getUuid()).size());
        assertEquals(70.0, ticket.getCompletedHours(), 0.001);

        Switch taxIncluded = canal.findViewById(R.id.canal_desglosa_impuestos_switch);
        taxIncluded.setChecked(false);
        ((EditText) canal.findViewById(R.id.canal_costo_envio_edittext)).setText("10");
        ((EditText) canal.findViewById(R.id.canal_efectivo_edittext)).setText("100");
        ((EditText) canal.findViewById(R.id.canal_nota_edittext)).setText("Sin hielo");
        // 70 + 16 % tax + 10 shipping = 91.20, change from 100 = 8.80
        assertEquals(91.2, ticket.getCompletedHours(), 0.001);
        assertEquals("$8.8", ((TextView) canal.findViewById(R.id.canal_cambio_textview)).getText().toString());
        assertEquals("Sin hielo", ticket.getNote());

        canal.findViewById(R.id.canal_forma_pago_button).performClick();
        ListView methods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        methods.performItemClick(methods.getAdapter().getView(2, null, methods), 2, 2);
        assertEquals("ZETTLE", ticket.getFirstLabel().getCode());

        canal.findViewById(R.id.canal_cliente_button).performClick();
        Intent clients = PosFixture.started(canal, ClientesActivity.class);
        shadowOf(canal).receiveResult(clients, 2, new Intent().putExtra("com.telrirex.vendeya.CLIENTEID", "1"));
        assertEquals("Ana López", ticket.getFirstComment().getName());

        canal.findViewById(R.id.canal_empleado_textview).performClick();
        Intent nip = PosFixture.started(canal, NipActivity.class);
        shadowOf(canal).receiveResult(nip, 11, new Intent());
        Intent employees = PosFixture.started(canal, EmpleadosActivity.class);
        shadowOf(canal).receiveResult(employees, 4, new Intent().putExtra("com.telrirex.vendeya.EMPLEADOID", "2"));
        assertEquals("Jorge", ticket.getFirstAttachment().getName());
    }

    /** The ticket printed in cash is finished (state 3) but still on its channel: not deletable, the edit (manager NIP) reopens it. */
    @Test
    public void printedTicketIsEditedAgainWithTheNip() throws Exception {
        new PrinterPeer("Termica58", "00:11:22:33:44:55");
        repository.updateImpresora(1, "Termica58", "00:11:22:33:44:55");
        Session ticket = repository.findActivePedidoByCanal(1L);
        CanalActivity canal = open(channel(1L));
        canal.findViewById(R.id.canal_caja_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3L, ticket.getFirstReminder().getId());
        Menu menu = ((Toolbar) canal.findViewById(R.id.action_bar)).getMenu();
        assertFalse(menu.findItem(R.id.boton_canal_accion_remover).isVisible());
        assertTrue(menu.findItem(R.id.boton_canal_accion_editar).isVisible());
        shadowOf(canal).clickMenuItem(R.id.boton_canal_accion_editar);
        shadowOf(canal).receiveResult(PosFixture.started(canal, NipActivity.class), 11, new Intent());
        assertEquals(2L, ticket.getFirstReminder().getId());
    }

    @Test
    public void finishesInCashThenCancelsFromTheSalesListWithTheNip() {
        String folio = repository.findActivePedidoByCanal(1L).getUuid();
        CanalActivity canal = open(channel(1L));
        canal.findViewById(R.id.canal_finalizar_button).performClick();
        yes();
        assertEquals(3, shadowOf(canal).getResultCode());
        assertEquals(3L, repository.findVentaByFolio(folio).getFirstReminder().getId());

        VentasActivity ventas = Robolectric.buildActivity(VentasActivity.class).setup().get();
        View sale = PosFixture.row(ventas, R.id.ventas_recycler_view, 0);
        assertEquals(1, ((RecyclerView) ventas.findViewById(R.id.ventas_recycler_view)).getAdapter().getItemCount());
        sale.performClick();
        CanalActivity finished = open(PosFixture.started(ventas, CanalActivity.class));

        shadowOf(finished).clickMenuItem(R.id.boton_canal_accion_remover);
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) finished.getSupportFragmentManager().findFragmentByTag("CancelarTicket");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent nip = PosFixture.started(finished, NipActivity.class);
        NipActivity pin = Robolectric.buildActivity(NipActivity.class, nip).setup().get();
        ((EditText) pin.findViewById(R.id.pin_entry_edittext)).setText("9999");
        shadowOf(finished).receiveResult(nip, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        assertTrue(finished.isFinishing());
        assertEquals(3, shadowOf(finished).getResultCode());
        assertTrue(repository.findVentaByFolio(folio).getBillable());
    }
}
