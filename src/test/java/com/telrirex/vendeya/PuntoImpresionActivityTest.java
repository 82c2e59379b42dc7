package com.telrirex.vendeya;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import app.adapters.PosRepository;
import app.model.Team;
import printing.PrinterPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Print points: a printer found by discovery is assigned once its test page has printed. */
@RunWith(RobolectricTestRunner.class)
public class PuntoImpresionActivityTest {

    PosRepository repository;
    PrinterPeer printer;

    @Before
    public void setUp() throws Exception {
        printer = new PrinterPeer("Termica58", "00:11:22:33:44:55");
        repository = new PosRepository();
        repository.importImpresoras(new JSONArray("[{id:1,nombre:'Caja'},{id:2,nombre:'Cocina'}]"));
    }

    /** Opens the screen, taps the print point and picks the printer that discovery found. */
    private PuntoImpresionActivity assign(int row) {
        PuntoImpresionActivity screen = Robolectric.buildActivity(PuntoImpresionActivity.class).setup().get();
        RecyclerView points = screen.findViewById(R.id.punto_impresion_recycler_view);
        points.measure(0, 0);
        points.layout(0, 0, 480, 800);
        points.getChildAt(row).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer.device));
        ShadowLooper.idleMainLooper();
        ListView found = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Termica58 00:11:22:33:44:55", found.getAdapter().getItem(0));
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void assignsTheFoundPrinterAfterItsTestPage() throws Exception {
        assign(1);
        String dashes = "\u001B!\u0000\u001Ba\u0000--------------------------------\n";
        assertEquals("\u001B@\u001Bt\u0010" + dashes + "\u001B!\u0000\u001BE\u0001\u001Ba\u0001Cocina\n" + dashes, printer.received());
        Team cocina = repository.findAllImpresoras().get(1);
        assertEquals("Termica58", cocina.getPrinterName());
        assertEquals("00:11:22:33:44:55", cocina.getDeviceAddress());
    }

    @Test
    public void unreachablePrinterIsNotAssigned() throws Exception {
        printer.unreachable(new IOException("connect failed"));
        PuntoImpresionActivity screen = assign(0);
        assertEquals(screen.getString(R.string.punto_impresion_impresora_bluetooth_off_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", repository.findAllImpresoras().get(0).getDeviceAddress());
    }
}
