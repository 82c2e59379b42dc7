package com.telrirex.vendeya;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

import app.adapters.PosRepository;
import app.model.Project;
import app.model.Session;
import printing.PrinterPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Printing from the ticket screen: the cash ticket to Caja, the kitchen order to Cocina. */
@RunWith(RobolectricTestRunner.class)
public class CanalPrintTest {

    static final String REVERSE = "\u001DB\u0001", UNDERLINE = "\u001B-\u0002";

    PosRepository repository;
    PrinterPeer printer;

    @Before
    public void setUp() throws Exception {
        PosFixture.setUp();
        PosFixture.loadBranch();
        printer = new PrinterPeer("Termica58", "00:11:22:33:44:55");
        repository = new PosRepository();
        repository.updateImpresora(1, "Termica58", "00:11:22:33:44:55");
        repository.updateImpresora(2, "Cocina58", "00:11:22:33:44:66");
    }

    private CanalActivity open() {
        CanalActivity canal = Robolectric.buildActivity(CanalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CanalActivity.class).putExtra("com.telrirex.vendeya.CANALID", 1L)).setup().get();
        ShadowLooper.idleMainLooper();
        return canal;
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Project line(String folio, long articulo) {
        for (Project line : repository.findLineasByFolio(folio)) {
            if (line.getFirstMilestone().getId() == articulo) return line;
        }
        throw new AssertionError("no line of " + articulo);
    }

    @Test
    public void printsTheTicketWithItsLinesAndComplementToCaja() throws Exception {
        repository.addTicketLineWithComplementos(101L, 1L, 1.0, 40.0, "", Arrays.asList(1001L), 0);
        repository.addArticleToSale(201L, 1L, 2.0, 130.0, "");
        open().findViewById(R.id.canal_caja_button).performClick();
        yes();
        String paper = printer.received();
        assertTrue(paper, paper.contains("1 Café americano: 40" + " ".repeat(9) + "$40\n"));
        assertTrue(paper.contains(" * Leche deslactosada: 5\n"));
        assertTrue(paper.contains("2 Molletes: 65" + " ".repeat(14) + "$130\n"));
        assertTrue(paper.contains("\u001Ba\u0002" + RuntimeEnvironment.getApplication().getString(R.string.impresion_ticket_total_label) + "$170\n"));
    }

    @Test
    public void kitchenOrderListsNewChangedAndCancelledLinesAndMarksThemPrinted() throws Exception {
        repository.addArticleToSale(201L, 1L, 2.0, 130.0, "");
        repository.addArticleToSale(301L, 1L, 1.0, 55.0, "");
        repository.addArticleToSale(101L, 1L, 1.0, 35.0, "");
        Session ticket = repository.findActivePedidoByCanal(1L);
        CanalActivity canal = open();
        canal.findViewById(R.id.canal_preparacion_button).performClick();
        String first = printer.received();
        assertTrue(first, first.contains("2 Molletes\n") && first.contains("1 Pastel de chocolate\n"));
        assertFalse(first.contains("Café"));
        assertEquals(2L, ticket.getFirstReminder().getId());
        assertTrue(line(ticket.getUuid(), 201L).getArchived());

        PosFixture.row(canal, R.id.venta_recycler_view, 1).findViewById(R.id.row_venta_cantida_menos_button).performClick();
        PosFixture.row(canal, R.id.venta_recycler_view, 0).findViewById(R.id.row_venta_cantida_mas_button).performClick();
        repository.addArticleToSale(202L, 1L, 1.0, 80.0, "");
        canal.findViewById(R.id.canal_preparacion_button).performClick();
        String second = printer.received();
        assertTrue(second, second.contains(REVERSE + "1 Sándwich de pollo") && second.contains("2 Molletes\n"));
        assertTrue(second.contains(REVERSE + "1 Molletes"));
        assertTrue(second.contains(UNDERLINE + "1 Pastel de chocolate"));
        assertFalse("\"+\"/\"−\" print as new and cancelled units only", second.contains("MODIFICADOS"));
        assertTrue(second.contains("Total de artículos: 4.0\n"));

        PosFixture.row(canal, R.id.venta_recycler_view, 0).performClick();
        AgregarArticuloActivity edit = Robolectric.buildActivity(AgregarArticuloActivity.class,
                PosFixture.started(canal, AgregarArticuloActivity.class)).setup().get();
        ((TextView) edit.findViewById(R.id.agregar_articulo_instrucciones_edittext)).setText("sin frijol");
        edit.findViewById(R.id.agregar_articulo_agregar_button).performClick();
        canal.findViewById(R.id.canal_preparacion_button).performClick();
        String modified = printer.received().split("MODIFICADOS")[1];
        assertTrue(modified, modified.contains(REVERSE + "3 Molletes") && modified.contains("* sin frijol"));
        assertFalse(modified.contains("Sándwich"));
        for (Project line : repository.findLineasImpresion(repository.findAllImpresoras().get(1), ticket.getUuid())) {
            assertTrue(line.getArchived());
            assertFalse(line.modificado);
            assertEquals(0.0, line.getWeightScore() + line.getDiscount(), 0);
        }
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndAnUnreachablePrinterShowsTheError() throws Exception {
        repository.addArticleToSale(201L, 1L, 1.0, 65.0, "");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        CanalActivity canal = open();
        canal.findViewById(R.id.canal_caja_button).performClick();
        yes();
        Intent enable = shadowOf(canal).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        printer.unreachable(new IOException("connect failed"));
        shadowOf(canal).receiveResult(enable, android.app.Activity.RESULT_OK, null);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int caja = 0;
        while (!"Caja".equals(options.getAdapter().getItem(caja))) caja++;
        options.performItemClick(options.getAdapter().getView(caja, null, options), caja, caja);
        yes();
        assertEquals(canal.getString(R.string.canal_mensaje_impresora_bluetooh_off_error), ShadowToast.getTextOfLatestToast());
    }
}
