package com.telrirex.vendeya;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.adapters.PosRepository;
import com.telrirex.vendeya.services.VendeYaFirebaseMessagingService;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;
import app.model.PosSettings;
import app.model.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen as the launcher opens it after registering with the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InicioActivityTest {

    InicioActivity home;
    PosRepository repository;

    @Before
    public void setUp() throws Exception {
        PosFixture.setUp();
        home = RegistrarTerminalActivityTest.register();
        repository = new PosRepository();
    }

    /** What the settings screen saves, with quick add and the keyboard-wedge scanner set as given. */
    private void settings(boolean quickAdd, boolean scanner) {
        PosSettings s = repository.getConfiguracion();
        repository.updateConfiguracion(s.getTaxPercent(), s.isTaxIncluded(), s.getDescuentoPredeterminado(), s.getPorcentajeDescuento(),
                s.getShippingCost(), s.getPaymentMethodId(), s.getFicha(), s.isFichaEnabled(), quickAdd, s.isPrintEnabled(),
                s.isMultiPrinterMode(), s.isShowSortIndex(), s.getKitchenFontSize(), s.isSectionsEnabled(), s.isSummaryCommand(),
                scanner, s.isGridView(), s.getGridColumns(), s.isRestrictSales(), s.isEmployeeRequired(), s.isRestrictFinished());
        home.onResume();
    }

    private void scan(String code) {
        for (char c : (code + "\n").toCharArray()) {
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the licence check, due a millisecond after the start, until the server's past date shows the expired dialog. */
    private AlertDialog licenceChecked() {
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        PosFixture.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing());
        return dialog();
    }

    @Test
    public void picksAChannel() {
        home.findViewById(R.id.inicio_seleccionar_canal_button).performClick();
        Intent choice = PosFixture.started(home, SeleccionarCanalActivity.class);
        shadowOf(home).receiveResult(choice, 5, new Intent().putExtra("com.telrirex.vendeya.CANALID", 2L));
        assertEquals("Mesa 1", ((Button) home.findViewById(R.id.inicio_seleccionar_canal_button)).getText().toString());
    }

    /** The licence check at start asks the server, whose date is long past: the expired dialog; an article tap shows it again and adds nothing. */
    @Test
    public void expiredLicenceBlocksAddingArticles() {
        View coffee = PosFixture.row(home, R.id.articulo_recycler_view, 1);
        assertEquals(home.getString(R.string.dialogo_negocio_vencido_mensaje), ((TextView) licenceChecked().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog().isShowing());
        coffee.performClick();
        assertTrue(dialog().isShowing());
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(home).clickMenuItem(R.id.boton_principal_accion_scanner); // the camera scan: behind the same check
        assertTrue(dialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(repository.findActivePedidoByCanal(1L));
    }

    @Test
    public void wedgeScanQuickAddsOneUnit() {
        settings(true, true);
        scan("7500000000201");
        Session ticket = repository.findActivePedidoByCanal(1L);
        assertNotNull(ticket);
        assertEquals(65.0, ticket.getCompletedHours(), 0.001);
    }

    @Test
    public void wedgeScanOpensTheArticleForm() {
        settings(false, true);
        scan("7500000000101");
        Intent form = PosFixture.started(home, AgregarArticuloActivity.class);
        assertEquals("101", form.getStringExtra("com.telrirex.vendeya.ARTICULOID"));
        assertEquals(1L, form.getLongExtra("com.telrirex.vendeya.CANALID", 0));
    }

    /** "o" is in all five articles: the results keep the catalogue's order, one header a group (3 + 5 rows). */
    @Test
    public void searchListsTheFoundArticlesGroupByGroup() {
        ShadowLooper.idleMainLooper();
        ((SearchView) ((Toolbar) home.findViewById(R.id.action_bar)).getMenu().findItem(R.id.boton_principal_accion_buscar).getActionView()).setQuery("o", true);
        assertEquals(8, ((RecyclerView) home.findViewById(R.id.articulo_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void manualUpdateDownloadsEverything() {
        shadowOf(home).clickMenuItem(R.id.menu_principal_accion_actualizar);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = home.getString(R.string.inicio_mensaje_actualzacion_correcta);
        PosFixture.waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, repository.getArticles().size());
    }

    @Test
    public void salesListOpensWithoutNip() {
        shadowOf(home).clickMenuItem(R.id.menu_principal_accion_ventas);
        Intent list = PosFixture.started(home, VentasActivity.class);
        VentasActivity ventas = Robolectric.buildActivity(VentasActivity.class, list).setup().get();
        assertEquals(0, ((RecyclerView) ventas.findViewById(R.id.ventas_recycler_view)).getAdapter().getItemCount());
    }

    /** A ticket closed on the ticket screen (result 3) is uploaded at once, once over a minute old (the sync's rule). */
    @Test
    public void finishedTicketIsSyncedAutomatically() {
        repository.addArticleToSale(101L, 1L, 1.0, 35.0, "");
        Session ticket = repository.findActivePedidoByCanal(1L);
        OfficeFixture.aMinuteAgo(d -> ticket.dueDate = d);
        home.findViewById(R.id.inicio_barra_estado_layout).performClick();
        Intent canal = PosFixture.started(home, CanalActivity.class);
        repository.setVentaEstado(ticket, repository.findEstadoTicket(3L));
        repository.setVentaFlag(ticket, false);
        shadowOf(home).receiveResult(canal, 3, new Intent());
        assertEquals(home.getString(R.string.inicio_mensaje_ticket_finalizado), ShadowToast.getTextOfLatestToast());
        PosFixture.waitUntil(() -> repository.findVentasPendientes().isEmpty());
    }

    /** Push messages tell the open home screen: an order shows the orders button, which opens the orders; an expiry stores its date. */
    @Test
    public void pushMessagesReachTheOpenHomeScreen() {
        repository.setConfiguracionFlag(true);
        licenceChecked(); // the server's date is stored before the message's
        VendeYaFirebaseMessagingService service = Robolectric.setupService(VendeYaFirebaseMessagingService.class);
        View orders = home.findViewById(R.id.inicio_mostrar_pedidos_fab);
        assertEquals(View.GONE, orders.getVisibility());
        service.onMessageReceived(PushMessagesTest.message("PEDIDOKEY", null));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, orders.getVisibility());
        orders.performClick();
        PosFixture.started(home, PedidosActivity.class);

        service.onMessageReceived(PushMessagesTest.message("VIGENCIAKEY", "2020-03-15"));
        ShadowLooper.idleMainLooper();
        assertEquals("2020-03-15", new SimpleDateFormat("yyyy-MM-dd").format(repository.getExpirationDate()));
    }

    @Test
    public void unlinksTheTerminal() {
        shadowOf(home).clickMenuItem(R.id.menu_principal_accion_desasociar);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
        PosFixture.started(home, RegistrarTerminalActivity.class);
        assertEquals(0, repository.getArticles().size());
        assertFalse(Robolectric.buildActivity(RegistrarTerminalActivity.class).setup().get().isFinishing());
    }
}
