package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.model.Group2;
import app.model.Invoice;
import app.model.Order;
import app.model.Profile;
import app.model.Project;
import app.model.Session;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The jobs of the POS data layer, called the way the screens and RestController call them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PosRepositoryTest {

    private static final String GRUPOS = "[{id:2,nombre:'Bebidas',orden:2,articulos:[{id:20,nombre:'Cafe',precio:30,codigo:'750'}]},"
            + "{id:1,nombre:'Tortas',orden:1,articulos:[{id:11,nombre:'Torta jamon',precio:50,orden:2,"
            + "categorias:[{id:5,nombre:'Extras',complementos:[{id:51,nombre:'Queso',precio:10.5},{id:52,nombre:'Chile',precio:0}]}]},"
            + "{id:10,nombre:'Torta pierna',precio:60,orden:1}]}]";

    private PosRepository repo;

    @Before
    public void setUp() throws Exception {
        Realm.init(RuntimeEnvironment.getApplication());
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("default.realm").schemaVersion(27L)
                .migration(new SchemaMigration()).build());
        repo = new PosRepository();
        repo.deleteAllModels();
        repo.seedEstadosTicket();
        repo.importGrupos(new JSONArray(GRUPOS));
        repo.importCanales(new JSONArray("[{id:1,nombre:'Mesa 1',orden:1},{id:2,nombre:'Mesa 2',orden:2}]"));
        repo.importFormasPago(new JSONArray("[{id:1,nombre:'Efectivo',llave:'EFECTIVO'},{id:2,nombre:'Por cobrar',llave:'POR_COBRAR'}]"));
    }

    private Session ticketWithLines() {
        repo.addTicketLineWithComplementos(11, 1, 2, 2 * 60.5 * 0.9, "sin cebolla", new ArrayList<>(Arrays.asList(51L, 52L)), 1);
        repo.addArticleToSale(20, 1, 1, 30, "");
        return repo.findActivePedidoByCanal(1);
    }

    @Test
    public void catalogueListsByGroupAndSearch() {
        RealmResults<Order> articles = repo.getArticles();
        assertEquals(Arrays.asList("Torta pierna", "Torta jamon", "Cafe"),
                Arrays.asList(articles.get(0).getName(), articles.get(1).getName(), articles.get(2).getName()));
        assertEquals("Tortas", articles.get(0).getFirstLine().getName());
        assertEquals("Bebidas", articles.get(2).getFirstLine().getName());
        ArticuloAdapter adapter = new ArticuloAdapter(articles, null, false);
        assertEquals(5, adapter.getItemCount());
        assertEquals("TORTAS", adapter.getSection(0).getTitle().toString());
        assertEquals("Cafe", adapter.getItem(4).getName());
        assertEquals(2, repo.searchArticles("TORTA").size());
        assertEquals("Cafe", repo.findArticuloByCodigo("750").getName());
        assertTrue(repo.tieneComplementos(11));
        assertEquals(2, repo.findComplementosByCategoria(repo.findArticuloById(11).getCategoryId()).size());
    }

    @Test
    public void ticketLinesComplementsDiscountAndTotals() {
        Session sale = ticketWithLines();
        Project torta = repo.findLineasByFolio(sale.getUuid()).first();
        assertEquals(60.5, torta.getUnitCost(), 0);
        assertEquals(10, torta.getRateAdjustment(), 0);
        assertEquals(108.9, torta.getSpentAmount(), 0);
        assertEquals(138.9, sale.getPlannedHours(), 0);

        repo.setCostoComplementos(torta, 3);
        assertEquals(163.35, torta.getSpentAmount(), 0);
        repo.setVentaImpuesto(sale, 16);
        assertEquals(193.35, sale.getPlannedHours(), 0);
        assertEquals(30.94, sale.getSpentHours(), 0);
        assertEquals(224.29, sale.getCompletedHours(), 0);
        assertEquals(18.15, sale.getAdjustedHours(), 0);

        repo.setVentaCobrada(sale, true);
        assertEquals(193.35, sale.getCompletedHours(), 0);
        repo.setVentaAmount(sale, 20);
        assertEquals(213.35, sale.getCompletedHours(), 0);
    }

    @Test
    public void finishCashReceivableAndCancel() {
        Session sale = ticketWithLines();
        repo.setVentaDescuento(sale, 200);
        repo.setVentaEstado(sale, repo.findEstadoTicket(3));
        assertEquals(3, sale.getFirstReminder().getId());
        assertEquals(61.1, sale.getRemainingHours(), 1e-9);
        assertEquals("finished, still on its channel until it is closed", sale, repo.findActivePedidoByCanal(1));
        repo.setVentaFlag(sale, false);
        assertNull(repo.findActivePedidoByCanal(1));

        assertEquals(1, repo.findVentasPendientes().size());
        Session receivable = ticketWithLines();
        assertEquals(1, repo.findVentasPendientes().size());
        repo.setVentaFormaPago(receivable, repo.findFormaPagoByNombre("Por cobrar"));
        repo.setVentaEstado(receivable, repo.findEstadoTicket(2));
        repo.setVentaFlag(receivable, true);
        assertEquals(Arrays.asList(receivable), new ArrayList<>(repo.findVentasCobrables()));
        assertNull(repo.findActivePedidoByCanal(1));

        repo.cancelVenta(receivable);
        assertTrue(receivable.getBillable());
        assertTrue(repo.findVentasCobrables().isEmpty());
        assertEquals(2, repo.findVentasPendientes().size());
    }

    @Test
    public void refusedStateChanges() {
        Session sale = ticketWithLines();
        assertThrows(IllegalStateException.class, () -> repo.cancelVenta(sale));
        repo.setVentaEstado(sale, repo.findEstadoTicket(3));
        assertThrows(IllegalStateException.class, () -> repo.deleteVentaComplete(sale));
        repo.cancelVenta(sale);
        assertThrows(IllegalStateException.class, () -> repo.setVentaEstado(sale, repo.findEstadoTicket(1)));

        Session open = ticketWithLines();
        repo.deleteVentaComplete(open);
        assertNull(repo.findActivePedidoByCanal(1));
        assertEquals(0, repo.getUnsyncedSaleDetails().where().equalTo("sessions.activo", true).count());
    }

    @Test
    public void addStockToInventory() throws Exception {
        repo.importProductos(new JSONArray("[{id:7,nombre:'Harina',unidadMedida:'kg',codigoBarras:'123',existencia:4.5}]"));
        Invoice harina = repo.findProductoByCodigo("123");
        repo.addExistencia(harina, 2.0);
        repo.addExistencia(harina, -0.5);
        assertEquals(6.0, repo.findProductoById(7).getExistencias() + harina.getQuantity(), 0);
        assertEquals(1.5, harina.getQuantity(), 0);
        assertEquals(1, repo.findUnsyncedProductos().size());
        repo.resetProducto(harina);
        repo.setCantidadMinima(harina, 6.25);
        assertEquals(0, repo.findUnsyncedProductos().size());
        assertEquals(6.25, harina.getExistencias(), 0);
    }

    @Test
    public void addExpensesAndTotalConcepts() throws Exception {
        repo.importMenus(new JSONArray("[{id:1,nombre:'Compras',conceptos:[{conceptoId:'c1',nombre:'Gas'},{conceptoId:'c2',nombre:'Luz'}]}]"));
        Group2 gas = repo.findConceptoById("c1");
        repo.addGasto(new Date(), 100.0, "tanque", gas);
        repo.addGasto(new Date(), 50.255, "", gas);
        repo.addGasto(new Date(), 20.0, "", repo.findConceptoById("c2"));
        assertEquals(170.26, repo.findGastos().sum("monto").doubleValue(), 1e-9);
        assertEquals(150.26, gas.getGastos().sum("monto").doubleValue(), 1e-9);
        assertEquals(2, repo.findMenusGrupos().size());
        assertThrows(IllegalArgumentException.class, () -> repo.addGasto(new Date(), 0.0, "", gas));
        repo.activateGasto(repo.findGastos().first());
        repo.deleteGastos();
        assertEquals(2, repo.findGastosPendientes().size());
    }

    @Test
    public void saveAndFindCustomer() {
        assertTrue(repo.saveCliente("C-1", "Ana Ruiz", "frecuente", "Calle 1", "555", "", "ana@example.com"));
        assertFalse(repo.saveCliente("C-1", "Otra", "", "", "", "", ""));
        Profile ana = repo.findClienteByCodigo("C-1");
        assertEquals("Ana Ruiz", repo.findClienteById(ana.getId()).getName());
        assertEquals(1, repo.searchClientes("ruiz").size());
        assertEquals(1, repo.findUnsyncedClientes().size());
        Session sale = ticketWithLines();
        repo.setClienteVenta(sale, ana);
        assertEquals(ana, sale.getFirstComment());
    }

    @Test
    public void olderDatabaseIsMigrated() {
        RealmConfiguration old = new RealmConfiguration.Builder().name("old.realm").schemaVersion(4L).build();
        DynamicRealm dyn = DynamicRealm.getInstance(old);
        dyn.getSchema().create("Ticket").addField("folio", String.class, io.realm.FieldAttribute.PRIMARY_KEY);
        dyn.getSchema().create("Cliente").addField("id", long.class, io.realm.FieldAttribute.PRIMARY_KEY)
                .addField("codigo", String.class).addField("nombre", String.class);
        for (String s : new String[]{"Configuracion", "Datos", "Venta", "Grupo", "Articulo", "Canal", "Complemento", "Categoria", "FormaPago"}) {
            dyn.getSchema().create(s).addField("nombre", String.class);
        }
        dyn.createObject("Cliente", 42L).setString("nombre", "Ana");
        dyn.createObject("FormaPago").setString("nombre", "Tarjeta credito");

        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("old.realm").schemaVersion(27L)
                .migration(new SchemaMigration()).build());
        Profile ana = realm.where(Profile.class).findFirst();
        assertEquals("42", ana.getId());
        assertEquals("Ana", ana.getName());
        assertFalse(ana.isSynced());
        assertEquals("TARJETA_CREDITO", realm.where(app.model.Product.class).findFirst().getCode());
        assertEquals(27, realm.getVersion());
    }
}
