package app.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.adapters.PosRepository;
import app.adapters.SchemaMigration;
import app.common.AppUtils;
import app.common.MessageLabels;
import app.model.Invoice;
import app.model.Session;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.rest.PosRestServer;

/** RestController's jobs against the REST stand-in on a free localhost port. */
@RunWith(RobolectricTestRunner.class)
public class RestControllerTest {

    private static final String ID = "terminal-1";
    private static final String KEY = "CENTRO-2024";

    private PosRestServer server;
    private HttpServer fake;
    private Application app;
    private PosRepository repo;
    private final Recorder cb = new Recorder();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Realm.init(app);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("default.realm").schemaVersion(27L)
                .migration(new SchemaMigration()).build());
        MessageLabels.getInstance().init(app);
        repo = new PosRepository();
        repo.clearAll();
        server = PosRestServer.start(0);
        pointAt(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        if (fake != null) fake.stop(0);
    }

    private RestController pointAt(String url) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rest_base_url", url).commit();
        return new RestController(app);
    }

    private RestController registered() {
        RestController rc = new RestController(app);
        rc.registerTerminal(KEY, ID, "Caja 1", cb);
        await(() -> cb.progress.containsKey(1));
        return rc;
    }

    private void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer; messages " + cb.messages + " errors " + cb.errors, System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void awaitAnswer() {
        int before = cb.count();
        await(() -> cb.count() > before);
    }

    @Test
    public void registerTerminalRefusesAWrongKeyAndStoresTheSettingsOfTheRightOne() {
        RestController rc = new RestController(app);
        rc.registerTerminal("NO-EXISTE", ID, "Caja 1", cb);
        awaitAnswer();
        assertTrue(cb.messages.get(0).startsWith("Error: "));
        assertFalse(cb.progress.containsKey(1));
        assertEquals("", repo.getSettings().getNegocio());

        registered();
        assertEquals("Cafetería Demo", repo.getSettings().getNegocio());
        assertEquals("Centro", repo.getSettings().getSucursal());
        assertEquals("Menú", repo.getConfiguracion().getMenuLabel());
    }

    @Test
    public void downloadsFillTheRepositoryInTheRegistrationChain() {
        RestController rc = registered();
        rc.getCatalogs(ID, cb);
        await(() -> cb.progress.containsKey(2));
        rc.getData(ID, cb);
        await(() -> cb.progress.containsKey(3));
        rc.getClients(ID, cb);
        await(() -> cb.progress.containsKey(5));
        rc.getEmployees(ID, cb);
        await(() -> cb.progress.containsKey(12));
        rc.getManagers(ID, cb);
        await(() -> cb.progress.containsKey(6));
        rc.getInventories(ID, cb);
        await(() -> cb.progress.containsKey(7));
        rc.getExpenseConcepts(ID, cb);
        await(() -> cb.progress.containsKey(8));
        rc.getTickets(ID, cb);
        await(() -> cb.progress.containsKey(9));
        rc.getOrders(ID, cb);
        await(() -> cb.progress.containsKey(13));
        rc.getBranchesByDate(ID, 2, new Date(1704067200000L), new Date(1706745599000L), cb);
        await(() -> cb.progress.containsKey(10));
        assertEquals(List.of(1, 2, 3, 5, 12, 6, 7, 8, 9, 13, 10), cb.started);
        assertEquals(5, repo.getArticles().size());
        assertEquals(3, repo.getCategories().size());
        assertEquals(3, repo.findFormasPago().size());
        assertEquals(2, repo.findAllImpresoras().size());
        assertEquals(2, repo.findClientesSorted().size());
        assertEquals(2, repo.findEmpleadosSorted().size());
        assertEquals(Integer.valueOf(2), repo.findPropinaForNip("9999", 1099));
        assertEquals(20.0, repo.findProductoById(2).getExistencias(), 0);
        assertEquals(4, repo.findMenusGrupos().size());
        assertEquals(1, repo.findVentasCobrables().size());
        assertEquals("3f1c2a8e-0001-4d7a-9b1e-000000000001", repo.findVentasCobrables().first().getUuid());
        assertEquals("the server's total, lines at the price they were sold at", 116.0, repo.findVentasCobrables().first().getCompletedHours(), 0.001);
        assertNotNull(repo.findPedidoById("501"));
        Session order = repo.findVentaByPedidoId("501");
        assertEquals("Luis Pérez", order.getFirstComment().getName());
        assertEquals("EFECTIVO", order.getFirstLabel().getCode());
        assertNull("delivered orders are not handed out", repo.findPedidoById("502"));
        assertEquals(2, repo.findAllImpuestos().size());
        assertEquals(116.0, repo.findImpuestoById(1L).first().getBilling(), 0.001);
    }

    @Test
    public void uploadsWaitAMinuteThenSendPendingRecordsAndMarkThemSynced() throws Exception {
        RestController rc = registered();
        rc.getCatalogs(ID, cb);
        await(() -> cb.progress.containsKey(2));
        for (Runnable download : new Runnable[]{() -> rc.getClients(ID, cb), () -> rc.getInventories(ID, cb),
                () -> rc.getExpenseConcepts(ID, cb), () -> rc.getOrders(ID, cb)}) {
            download.run();
            awaitAnswer();
        }
        repo.addArticleToSale(101, 2, 2, 70, "");
        Session ticket = repo.findActivePedidoByCanal(2);
        repo.setVentaEstado(ticket, repo.findEstadoTicket(PosRepository.ESTADO_FINALIZADO));
        repo.setVentaFlag(ticket, false);
        repo.saveCliente("C003", "Nuevo", "", "Calle 1", "555", "", "n@example.com");
        Invoice leche = repo.findProductoById(2);
        repo.addExistencia(leche, 5.0);
        repo.addGasto(new Date(), 150.0, "Café", repo.findConceptoById("11"));
        repo.changeEstadoPedido(repo.findPedidoById("501"), repo.findEstadoPedido("EST_ENPROCESO"));

        rc.syncClient(ID, cb);
        assertEquals("a record made this minute waits", app.getString(com.telrirex.vendeya.R.string.restcontroller_sincronizar_mensaje_espera_label), cb.messages.get(cb.messages.size() - 1));
        assertEquals(1, repo.findUnsyncedClientes().size());

        aMinuteAgo(ticket);
        rc.syncTicket(ID, cb);
        cb.messages.clear();
        Thread.sleep(5);
        rc.syncTicket(ID, cb);
        assertEquals("a record on its way is not sent again", List.of(app.getString(com.telrirex.vendeya.R.string.restcontroller_sincronizar_mensaje_espera_label)), cb.messages);
        await(() -> cb.progress.containsKey(4));
        cb.progress.clear();
        rc.syncClient(ID, cb);
        await(() -> cb.progress.containsKey(4));
        cb.progress.clear();
        rc.syncInventory(ID, cb);
        await(() -> cb.progress.containsKey(4));
        cb.progress.clear();
        rc.syncExpense(ID, cb);
        await(() -> cb.progress.containsKey(4));
        rc.syncOrderStatus(ID, cb);
        await(() -> cb.progress.containsKey(14));

        assertEquals(0, repo.findVentasPendientes().size());
        assertEquals(0, repo.findUnsyncedClientes().size());
        assertEquals(0, repo.findUnsyncedProductos().size());
        assertEquals("the server's count", 25.0, leche.getExistencias(), 0);
        assertEquals(0, repo.findGastosPendientes().size());
        assertEquals(0, repo.findUnsyncedPedidos().size());
    }

    /** Uploads take records last stamped over a minute back: every pending record is stamped that far back. */
    private void aMinuteAgo(Session ticket) {
        Date past = new Date(System.currentTimeMillis() - 61000);
        Realm.getDefaultInstance().executeTransaction(r -> {
            ticket.dueDate = past;
            repo.findUnsyncedClientes().forEach(c -> c.createdAt = past);
            repo.findUnsyncedProductos().forEach(i -> i.dueDate = past);
            repo.findGastosPendientes().forEach(g -> g.updatedAt = past);
            repo.findUnsyncedPedidos().forEach(p -> p.updatedAt = past);
        });
    }

    @Test
    public void receivableTicketWithTaxIncludedComesBackWithItsTotal() {
        RestController rc = registered();
        rc.getCatalogs(ID, cb);
        await(() -> cb.progress.containsKey(2));
        repo.addArticleToSale(101, 2, 2, 63, "");
        Session ticket = repo.findActivePedidoByCanal(2);
        repo.setVentaFlag(ticket, true);
        repo.setVentaEstado(ticket, repo.findEstadoTicket(PosRepository.ESTADO_POR_COBRAR));
        assertEquals("prices include the tax (the branch's setting), 10% off", 63.0, ticket.getCompletedHours(), 0.001);
        aMinuteAgo(ticket);
        rc.syncTicket(ID, cb);
        await(() -> cb.progress.containsKey(4));

        rc.getTickets(ID, cb);
        await(() -> cb.progress.containsKey(9));
        assertEquals(63.0, repo.findVentaByFolio(ticket.getUuid()).getCompletedHours(), 0.001);
    }

    @Test
    public void openAndCloseTheBranchToOrders() {
        RestController rc = registered();
        rc.syncBranchOpenState(ID, true, cb);
        await(() -> cb.progress.containsKey(15));
        assertTrue(repo.getConfiguracion().isOpenForOrders());
        assertNotNull("the orders channel comes with the opening", repo.findPedidosCanal());

        cb.progress.clear();
        rc.syncBranchOpenState(ID, false, cb);
        await(() -> cb.progress.containsKey(15));
        assertFalse(repo.getConfiguracion().isOpenForOrders());
    }

    @Test
    public void pushTokenIsAcceptedForARegisteredTerminalOnly() {
        RestController rc = new RestController(app);
        rc.syncToken(ID, "token-1", cb);
        rc.getData(ID, cb);
        await(() -> !cb.messages.isEmpty());
        assertFalse(cb.progress.containsKey(16));

        registered().syncToken(ID, "token-1", cb);
        await(() -> cb.progress.containsKey(16));
    }

    @Test
    public void expiryCheckIsRefusedWithADateLongPast() {
        RestController rc = registered();
        assertTrue("registration hands out the same past date", AppUtils.daysUntilToday(repo.getExpirationDate()) < 1);
        repo.setExpirationDate(new Date(System.currentTimeMillis() + 30L * 86400000L));

        rc.getVigencia(ID, "Caja 1", cb);
        await(() -> cb.progress.containsKey(17));
        assertEquals(946684800000L, repo.getExpirationDate().getTime());
        assertTrue(AppUtils.daysUntilToday(repo.getExpirationDate()) < 1);
    }

    @Test
    public void unlinkedTerminalIsRefusedAfterwards() {
        RestController rc = registered();
        rc.unassociateTerminal(ID, cb);
        await(() -> cb.progress.containsKey(11));
        assertTrue(cb.messages.isEmpty());

        rc.getClients(ID, cb);
        awaitAnswer();
        assertTrue(cb.messages.get(0).startsWith("Error: "));
        assertEquals(0, repo.findClientesSorted().size());
    }

    private void fakeServer(int status, String body) throws Exception {
        fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fake.start();
    }

    @Test
    public void errorPathsReachTheScreenAndLeaveTheRepositoryAlone() throws Exception {
        fakeServer(500, "{}");
        pointAt("http://127.0.0.1:" + fake.getAddress().getPort() + "/rest/").getClients(ID, cb);
        await(() -> !cb.errors.isEmpty());
        assertTrue(cb.errors.get(0) instanceof ServerError);
        fake.stop(0);

        fakeServer(200, "{\"estado\":\"ok\"}");
        pointAt("http://127.0.0.1:" + fake.getAddress().getPort() + "/rest/").getClients(ID, cb);
        await(() -> !cb.messages.isEmpty());
        assertEquals(app.getString(com.telrirex.vendeya.R.string.restcontroller_mensaje_parser_error), cb.messages.get(0));
        fake.stop(0);

        RestController offline = pointAt("http://127.0.0.1:" + fake.getAddress().getPort() + "/rest/");
        offline.getClients(ID, cb);
        await(() -> cb.errors.size() == 2);
        assertTrue(cb.errors.get(1) instanceof NoConnectionError);
        assertFalse(cb.progress.containsKey(5));
        assertEquals(0, repo.findClientesSorted().size());
    }

    @Test
    public void anUploadReplyThatCannotBeReadStillEndsTheBatch() throws Exception {
        repo.saveCliente("C003", "Nuevo", "", "Calle 1", "555", "", "n@example.com");
        Date past = new Date(System.currentTimeMillis() - 61000);
        Realm.getDefaultInstance().executeTransaction(r -> repo.findUnsyncedClientes().forEach(c -> c.createdAt = past));
        fakeServer(200, "{}");
        pointAt("http://127.0.0.1:" + fake.getAddress().getPort() + "/rest/").syncClient(ID, cb);
        await(() -> cb.progress.containsKey(4));
        assertEquals(1, repo.findUnsyncedClientes().size());
    }

    /** What a screen is told. */
    static class Recorder implements RestController.SyncCallback {
        final List<String> messages = new ArrayList<>();
        final List<VolleyError> errors = new ArrayList<>();
        final List<Integer> started = new ArrayList<>();
        final Map<Integer, String> progress = new LinkedHashMap<>();
        int answers;

        int count() {
            return answers;
        }

        @Override
        public void showMessage(String message) {
            messages.add(message);
            answers++;
        }

        @Override
        public void setBusy(boolean status) {
        }

        @Override
        public void onNetworkError(VolleyError error) {
            errors.add(error);
            answers++;
        }

        @Override
        public void onStart(int id, String message) {
            started.add(id);
        }

        @Override
        public void onProgress(int id, String message) {
            progress.put(id, message);
            answers++;
        }
    }
}
