package com.telrirex.vendeya;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.adapters.PosRepository;
import app.model.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article screen as InicioActivity opens it (ARTICULOID, CANALID; request 1). */
@RunWith(RobolectricTestRunner.class)
public class AgregarArticuloActivityTest {

    @Before
    public void setUp() throws Exception {
        PosFixture.setUp();
        PosFixture.loadBranch();
    }

    private AgregarArticuloActivity open(String articuloId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgregarArticuloActivity.class)
                .putExtra("com.telrirex.vendeya.ARTICULOID", articuloId)
                .putExtra("com.telrirex.vendeya.CANALID", 1L);
        return Robolectric.buildActivity(AgregarArticuloActivity.class, intent).setup().get();
    }

    /** Two coffees, both extras (5 + 10) and 10 % off: 2 * (35 + 15) - 10 % = 90. */
    @Test
    public void addsLineWithQuantityDiscountAndComplements() {
        AgregarArticuloActivity screen = open("101");
        screen.findViewById(R.id.agregar_articulo_cantida_mas_button).performClick();

        screen.findViewById(R.id.agregar_articulo_descuento_button).performClick();
        ListView percents = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        percents.performItemClick(percents.getAdapter().getView(10, null, percents), 10, 10);

        screen.findViewById(R.id.agregar_articulo_seleccionar_complementos_button).performClick();
        Intent pick = PosFixture.started(screen, SeleccionarComplementosActivity.class);
        SeleccionarComplementosActivity complementos = Robolectric.buildActivity(SeleccionarComplementosActivity.class, pick).setup().get();
        RecyclerView list = complementos.findViewById(R.id.complemento_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.row_complemento_check_checkbox) != null) {
                row.performClick();
                rows++;
            }
        }
        assertEquals(2, rows);
        complementos.findViewById(R.id.seleccionar_complementos_agregar_button).performClick();
        assertEquals(1, shadowOf(complementos).getResultCode());
        shadowOf(screen).receiveResult(pick, 1, shadowOf(complementos).getResultIntent());

        assertEquals("$90", ((TextView) screen.findViewById(R.id.agregar_articulo_total_textview)).getText().toString());
        screen.findViewById(R.id.agregar_articulo_agregar_button).performClick();
        assertEquals(4, shadowOf(screen).getResultCode());
        assertEquals(1L, shadowOf(screen).getResultIntent().getLongExtra("com.telrirex.vendeya.CANALID", 0));
        Session ticket = new PosRepository().findActivePedidoByCanal(1L);
        assertEquals(90.0, ticket.getCompletedHours(), 0.001);
    }

    /** Restricted mode locks price and discount; the manager NIP (request 300, answer 11) unlocks them. */
    @Test
    public void restrictedModeOffWithNipAndOnAgain() {
        new PosRepository().setPreferenciaFlag(true);
        AgregarArticuloActivity screen = open("201");
        View price = screen.findViewById(R.id.agregar_articulo_precio_edittext);
        assertFalse(price.isEnabled());

        shadowOf(screen).clickMenuItem(R.id.boton_modo_restringido_accion_cambiar);
        Intent nip = PosFixture.started(screen, NipActivity.class);
        assertEquals(1099, nip.getIntExtra("com.telrirex.vendeya.SECCIONID", 0));
        NipActivity pin = Robolectric.buildActivity(NipActivity.class, nip).setup().get();
        ((EditText) pin.findViewById(R.id.pin_entry_edittext)).setText("9999");
        shadowOf(screen).receiveResult(nip, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        assertTrue(price.isEnabled());

        shadowOf(screen).clickMenuItem(R.id.boton_modo_restringido_accion_cambiar);
        assertFalse(price.isEnabled());
    }

    /** A default discount of 5 is shown at opening and taken off the line: one coffee at 35 is saved as 30. */
    @Test
    public void theDefaultDiscountShownIsTakenOffTheSavedLine() {
        app.model.PosSettings settings = new PosRepository().getConfiguracion();
        io.realm.Realm.getDefaultInstance().executeTransaction(r -> settings.discount = 5);
        AgregarArticuloActivity screen = open("101");
        assertEquals("5", ((EditText) screen.findViewById(R.id.agregar_articulo_descuento_edittext)).getText().toString());
        assertEquals("$30", ((TextView) screen.findViewById(R.id.agregar_articulo_total_textview)).getText().toString());

        screen.findViewById(R.id.agregar_articulo_agregar_button).performClick();
        assertEquals(30.0, new PosRepository().findActivePedidoByCanal(1L).getCompletedHours(), 0.001);
    }
}
