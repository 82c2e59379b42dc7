package com.telrirex.vendeya;

import android.content.Intent;

import app.adapters.PosRepository;
import app.model.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VentasPorCobrarActivityTest {

    @Test
    public void listsReceivablesSearchesByFichaAndOpensATicket() throws Exception {
        PosRepository repo = OfficeFixture.load(2, 9);
        int receivables = repo.findVentasCobrables().size();
        assertTrue(receivables > 0);
        VentasPorCobrarActivity screen = OfficeFixture.open(VentasPorCobrarActivity.class, null);
        assertEquals(receivables, ClientesActivityTest.rows(screen, R.id.ticket_por_cobrar_recycler_view));
        assertTrue(String.valueOf(screen.getSupportActionBar().getSubtitle()).contains(receivables + ""));

        Session first = repo.findVentasCobrables().first();
        OfficeFixture.search(OfficeFixture.menu(screen), R.id.boton_ventas_por_cobrar_accion_buscar, "" + first.getPriority());
        assertEquals(1, ClientesActivityTest.rows(screen, R.id.ticket_por_cobrar_recycler_view));

        ClientesActivityTest.clickRow(screen, R.id.ticket_por_cobrar_recycler_view, 0);
        Intent ticket = shadowOf(screen).getNextStartedActivity();
        assertEquals(CanalActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals(first.getUuid(), ticket.getStringExtra("com.telrirex.vendeya.TICKETFOLIO"));
    }
}
