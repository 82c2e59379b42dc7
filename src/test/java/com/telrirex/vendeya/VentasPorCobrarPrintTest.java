package com.telrirex.vendeya;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.adapters.PosRepository;
import app.common.AppUtils;
import app.model.Session;
import printing.PrinterPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The receivables cash report on the Caja printer: every ticket, or the totals only. */
@RunWith(RobolectricTestRunner.class)
public class VentasPorCobrarPrintTest {

    @Test
    public void printsTheCashReportWithEveryTicketThenTotalsOnly() throws Exception {
        PosRepository repo = OfficeFixture.load(2, 9);
        PrinterPeer printer = new PrinterPeer("Termica58", "00:11:22:33:44:55");
        repo.updateImpresora(1, "Termica58", "00:11:22:33:44:55");
        Session ticket = repo.findVentasCobrables().first();
        String row = "Ficha " + ticket.getPriority() + ", ";
        String total = AppUtils.formatNumber(ticket.getCompletedHours(), "$#,##0.##");
        VentasPorCobrarActivity screen = OfficeFixture.open(VentasPorCobrarActivity.class, null);

        screen.findViewById(R.id.venta_por_cobrar_imprimir_corte_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String all = printer.received();
        assertTrue(all, all.contains("Ventas Por Cobrar\n"));
        assertTrue(all.contains(row));
        assertTrue(all.contains(" " + total + "\n") && all.contains("\u001Ba\u0002Total: " + total + "\n"));

        screen.findViewById(R.id.venta_por_cobrar_imprimir_corte_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        String totals = printer.received();
        assertFalse(totals.contains(row));
        assertTrue(totals.contains("Numero de ventas: " + repo.findVentasCobrables().size() + "\n"));
    }
}
