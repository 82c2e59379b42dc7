package com.telrirex.vendeya;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.adapters.PosRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The channel choice as InicioActivity.selectCategory opens it (extra "canalId"). */
@RunWith(RobolectricTestRunner.class)
public class SeleccionarCanalActivityTest {

    @Before
    public void setUp() throws Exception {
        PosFixture.setUp();
        PosFixture.loadBranch();
    }

    private SeleccionarCanalActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeleccionarCanalActivity.class).putExtra("canalId", 1L);
        SeleccionarCanalActivity screen = Robolectric.buildActivity(SeleccionarCanalActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void pickingAChannelAnswersFiveWithItsId() {
        SeleccionarCanalActivity screen = open();
        PosFixture.row(screen, R.id.seleccionar_canal_recycler_view, 1).performClick();
        assertEquals(5, shadowOf(screen).getResultCode());
        assertEquals(2L, shadowOf(screen).getResultIntent().getLongExtra("com.telrirex.vendeya.CANALID", 0));
    }

    @Test
    public void movesTheTicketToAFreeChannel() {
        PosRepository repository = new PosRepository();
        repository.addArticleToSale(101L, 1L, 1.0, 35.0, "");
        SeleccionarCanalActivity screen = open();
        PosFixture.row(screen, R.id.seleccionar_canal_recycler_view, 0).findViewById(R.id.canal_mover_ticket_button).performClick();
        ListView free = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        free.performItemClick(free.getAdapter().getView(0, null, free), 0, 0);
        assertNull(repository.findActivePedidoByCanal(1L));
        assertNotNull(repository.findActivePedidoByCanal(2L));
    }
}
