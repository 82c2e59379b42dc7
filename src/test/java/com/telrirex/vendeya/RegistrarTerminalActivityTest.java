package com.telrirex.vendeya;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The launcher, against the REST stand-in on localhost. */
@RunWith(RobolectricTestRunner.class)
public class RegistrarTerminalActivityTest {

    @Before
    public void setUp() throws Exception {
        PosFixture.setUp();
    }

    static InicioActivity register() {
        RegistrarTerminalActivity launcher = Robolectric.buildActivity(RegistrarTerminalActivity.class).setup().get();
        ((EditText) launcher.findViewById(R.id.llaveEditText)).setText(PosFixture.KEY);
        launcher.findViewById(R.id.asociarButton).performClick();
        PosFixture.waitUntil(launcher::isFinishing);
        Intent home = PosFixture.started(launcher, InicioActivity.class);
        return Robolectric.buildActivity(InicioActivity.class, home).setup().get();
    }

    @Test
    public void registersAndLandsOnTheCatalogue() {
        InicioActivity home = register();
        RecyclerView articles = home.findViewById(R.id.articulo_recycler_view);
        // 5 articles under 3 group headers
        assertEquals(8, articles.getAdapter().getItemCount());
        assertEquals("Mostrador", ((Button) home.findViewById(R.id.inicio_seleccionar_canal_button)).getText().toString());
    }

    @Test
    public void reopeningSkipsRegistration() {
        register();
        RegistrarTerminalActivity again = Robolectric.buildActivity(RegistrarTerminalActivity.class).setup().get();
        assertTrue(again.isFinishing());
        PosFixture.started(again, InicioActivity.class);
    }

    /** An order notification the system showed while the app was closed opens the launcher with the message's data. */
    @Test
    public void orderNotificationTappedInTheBackgroundOpensTheOrders() {
        register();
        Intent tap = new Intent(Intent.ACTION_MAIN).putExtra("com.telrirex.vendeya.notificacion.PEDIDOKEY", "1");
        RegistrarTerminalActivity launcher = Robolectric.buildActivity(RegistrarTerminalActivity.class, tap).setup().get();
        InicioActivity home = Robolectric.buildActivity(InicioActivity.class, PosFixture.started(launcher, InicioActivity.class)).setup().get();
        PosFixture.started(home, PedidosActivity.class);
    }

    @Test
    public void wrongKeyIsRefused() {
        RegistrarTerminalActivity launcher = Robolectric.buildActivity(RegistrarTerminalActivity.class).setup().get();
        ((EditText) launcher.findViewById(R.id.llaveEditText)).setText("NO-EXISTE");
        launcher.findViewById(R.id.asociarButton).performClick();
        PosFixture.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertFalse(launcher.isFinishing());
    }
}
