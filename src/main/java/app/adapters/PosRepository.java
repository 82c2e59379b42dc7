package app.adapters;

import app.model.Account2;
import app.model.Cart;
import app.model.Category;
import app.model.Category2;
import app.model.Chapter;
import app.model.Device;
import app.model.Event;
import app.model.Flag;
import app.model.Group2;
import app.model.Invoice;
import app.model.Order;
import app.model.Order2;
import app.model.Player;
import app.model.PosSettings;
import app.model.Preference;
import app.model.Product;
import app.model.Profile;
import app.model.Project;
import app.model.Reminder;
import app.model.Section;
import app.model.Session;
import app.model.Tag;
import app.model.Team;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The POS data store: every screen, the REST controller and the adapters read and write the
 * Realm models through it. Tickets (Session) move through the states of EstadoTicket (Tag):
 * 1 open, 2 receivable or sent to the kitchen, 3 finished. A ticket belongs to a channel
 * (Category), a payment method (Product), a state, and optionally a customer (Profile) and an
 * employee (Category2) through their ticket lists. Importers read the REST server's JSON, whose
 * keys are the Realm field names of the models.
 */
public class PosRepository {

    public static final long ESTADO_ABIERTO = 1L;
    public static final long ESTADO_POR_COBRAR = 2L;
    public static final long ESTADO_FINALIZADO = 3L;

    private static final String[] ESTADOS_TICKET = {"Abierto", "Por cobrar", "Finalizado"};
    /** How MiNegocioActivity shows and reads the report range. */
    private static final String RANGE_FORMAT = "dd/MM/yyyy HH:mm";

    private final Realm realm;

    public PosRepository() {
        realm = Realm.getDefaultInstance();
    }

    private void write(Runnable change) {
        boolean own = !realm.isInTransaction();
        if (own) realm.beginTransaction();
        try {
            change.run();
        } catch (RuntimeException e) {
            if (own) realm.cancelTransaction();
            throw e;
        }
        if (own) realm.commitTransaction();
    }

    static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // ------------------------------------------------------------------ settings and business

    /** The POS settings, created with their defaults on first use. */
    public PosSettings getConfiguracion() {
        PosSettings settings = realm.where(PosSettings.class).findFirst();
        if (settings == null) {
            write(() -> realm.createObject(PosSettings.class));
            settings = realm.where(PosSettings.class).findFirst();
        }
        return settings;
    }

    /** Business and branch data of the terminal (Datos), created empty on first use. */
    public Event getSettings() {
        Event datos = realm.where(Event.class).findFirst();
        if (datos == null) {
            write(() -> realm.createObject(Event.class));
            datos = realm.where(Event.class).findFirst();
        }
        return datos;
    }

    public void updateConfiguracion(Integer taxPercent, boolean taxIncluded, double discountAmount, Integer discountPercent,
                                    double shippingCost, Long paymentMethodId, Integer ficha, boolean printFicha, boolean quickAdd,
                                    boolean printTicket, boolean groupedPrep, boolean groupDish, int kitchenFontSize,
                                    boolean channelSelect, boolean summaryCommand, boolean scannerEnabled, boolean gridLayout,
                                    int gridSize, boolean restrictSales, boolean employeeRequired, boolean restrictFinished) {
        final PosSettings s = getConfiguracion();
        write(() -> {
            s.printCopies = taxPercent == null ? 0 : taxPercent;
            s.allowDiscount = taxIncluded;
            s.discount = discountAmount;
            s.maxItems = discountPercent == null ? 0 : discountPercent;
            s.tipPercent = shippingCost;
            s.sessionTimeout = paymentMethodId == null ? 0 : paymentMethodId;
            s.ticketType = ficha == null ? 0 : ficha;
            s.showPrices = printFicha;
            s.allowCash = quickAdd;
            s.offlineMode = printTicket;
            s.showTotals = groupedPrep;
            s.splitBills = groupDish;
            s.timeoutSeconds = kitchenFontSize;
            s.allowCard = channelSelect;
            s.printLogo = summaryCommand;
            s.allowVoucher = scannerEnabled;
            s.roundTotals = gridLayout;
            s.priceListId = gridSize;
            s.requireLogin = restrictSales;
            s.allowRefund = employeeRequired;
            s.lockScreen = restrictFinished;
        });
    }

    /** Branch open or closed to online orders. */
    public void setConfiguracionFlag(boolean open) {
        final PosSettings s = getConfiguracion();
        write(() -> s.showHelp = open);
    }

    /** Restricted mode (modoRestrictivo). */
    public void setPreferenciaFlag(boolean enabled) {
        final PosSettings s = getConfiguracion();
        write(() -> s.autoPrint = enabled);
    }

    /** True while the terminal runs in restricted mode. */
    public boolean isSetupComplete() {
        return getConfiguracion().isRestrictedMode();
    }

    /** With no managers registered nobody has to authorise the settings. */
    public boolean isManagerAuthorized() {
        return !hasManagers();
    }

    /** The push token must be sent again (opening or closing the branch to orders). */
    public void setPreferenciaPendiente() {
        final Flag f = getPreferencias();
        if (f != null) write(() -> f.enabled = false);
    }

    public Date getExpirationDate() {
        return getSettings().getVigencia();
    }

    public void setExpirationDate(Date date) {
        final Event d = getSettings();
        write(() -> d.reminderDate = date);
    }

    /** Report range of MiNegocioActivity, as it shows it (dd/MM/yyyy HH:mm). */
    public void setFechasRango(String desde, String hasta) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(RANGE_FORMAT, Locale.US);
        final Date from = f.parse(desde);
        final Date to = f.parse(hasta);
        final Event d = getSettings();
        write(() -> {
            d.startDate = from;
            d.endDate = to;
        });
    }

    public boolean hasManagers() {
        return realm.where(Preference.class).count() > 0;
    }

    /**
     * The role of the manager with this NIP when the section allows it (1600 my business, 1100
     * inventory, 1200 expenses, any other section every manager), else null.
     */
    public Integer findPropinaForNip(String nip, int seccionId) {
        for (Preference g : realm.where(Preference.class).equalTo("nip", nip).findAll()) {
            boolean allowed = seccionId == 1600 ? g.starred : seccionId == 1100 ? g.done : seccionId == 1200 ? g.hidden : true;
            if (allowed) return g.rank == null ? 0 : g.rank;
        }
        return null;
    }

    public boolean existsEmpleadoNip(String nip) {
        return realm.where(Category2.class).equalTo("nip", nip).count() > 0;
    }

    /** Unlinking the terminal: everything goes. */
    public void clearAll() {
        write(realm::deleteAll);
    }

    /** Before a catalogue download: groups, articles, complements and print points go; channels and payment methods are updated in place. */
    public void deleteAllModels() {
        write(() -> {
            realm.delete(Player.class);
            realm.delete(Order.class);
            realm.delete(Device.class);
            realm.delete(Cart.class);
            realm.delete(Team.class);
        });
    }

    public void seedEstadosTicket() {
        write(() -> {
            for (int i = 0; i < ESTADOS_TICKET.length; i++) {
                if (findEstadoTicket(i + 1) == null) {
                    Tag t = realm.createObject(Tag.class);
                    t.code = i + 1;
                    t.label = ESTADOS_TICKET[i];
                }
            }
        });
    }

    // ------------------------------------------------------------------ catalogue and channels

    /** Articles group by group (the adapter makes one section per group), each group in its order. */
    public RealmResults<Order> getArticles() {
        return realm.where(Order.class).sort(new String[]{"lines.orden", "lines.id", "orden", "nombre"},
                new Sort[]{Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING}).findAll();
    }

    /** Articles whose name, description or barcode contains the text, any case, in the catalogue's order. */
    public RealmResults<Order> searchArticles(String text) {
        return getArticles().where().contains("nombre", text, Case.INSENSITIVE).or()
                .contains("referencia", text, Case.INSENSITIVE).or()
                .contains("codigo", text, Case.INSENSITIVE).findAll();
    }

    public Order findArticuloByCodigo(String codigo) {
        return realm.where(Order.class).equalTo("codigo", codigo).findFirst();
    }

    public Order findArticuloById(long id) {
        return realm.where(Order.class).equalTo("id", id).findFirst();
    }

    public boolean tieneComplementos(long articuloId) {
        Order a = findArticuloById(articuloId);
        if (a == null || a.payments == null) return false;
        for (Device c : a.payments) if (c.getEvents() != null && !c.getEvents().isEmpty()) return true;
        return false;
    }

    public Cart findComplementoById(long id) {
        return realm.where(Cart.class).equalTo("id", id).findFirst();
    }

    /** Complements of the complement category of an article, grouped by category name. */
    public RealmResults<Cart> findComplementosByCategoria(long categoriaId) {
        return realm.where(Cart.class).equalTo("lines.id", String.valueOf(categoriaId)).sort("orden").findAll();
    }

    public RealmResults<Category> getCategories() {
        return realm.where(Category.class).sort("orden").findAll();
    }

    public Category findCanalById(long id) {
        return realm.where(Category.class).equalTo("id", id).findFirst();
    }

    public Category findCanalByNombre(String nombre) {
        return realm.where(Category.class).equalTo("nombre", nombre).findFirst();
    }

    /**
     * Channels that take tickets, with or without one open; once there are any, the launcher
     * skips registration.
     */
    public RealmResults<Category> findCanalesConPedidos() {
        return getCategories();
    }

    /** Channels without an open ticket, to move a ticket to. */
    public RealmList<Category> findCanalesSinPedidos() {
        RealmList<Category> free = new RealmList<Category>();
        for (Category c : getCategories()) if (findActivePedidoByCanal(c.getId()) == null) free.add(c);
        return free;
    }

    /** The channel that receives online orders. */
    public Category findPedidosCanal() {
        return realm.where(Category.class).equalTo("pedidos", true).findFirst();
    }

    public void updateCanal(Category canal, JSONObject json) throws JSONException {
        write(() -> fillCanal(canal, json));
    }

    /** Moves the open ticket of one channel to another. */
    public void moveCanalPedido(Category from, Category to) {
        final Session ticket = findActivePedidoByCanal(from.getId());
        if (ticket == null) return;
        write(() -> {
            from.items.remove(ticket);
            to.items.add(ticket);
        });
    }

    // ------------------------------------------------------------------ tickets

    public Tag findEstadoTicket(long id) {
        return realm.where(Tag.class).equalTo("id", id).findFirst();
    }

    /** Tickets in one state. */
    public RealmResults<Session> getSalesByStatus(Tag estado) {
        return realm.where(Session.class).equalTo("reminders.id", estado.getId()).sort("estampa").findAll();
    }

    /** The open ticket of a channel: active and not a receivable, or null. */
    public Session findActivePedidoByCanal(long canalId) {
        return realm.where(Session.class).equalTo("tags.id", canalId).equalTo("activo", true)
                .equalTo("cuentaPorCobrar", false).findFirst();
    }

    public Session findVentaByFolio(String folio) {
        return realm.where(Session.class).equalTo("folio", folio).findFirst();
    }

    public Session findVentaByPedidoId(String pedidoId) {
        return realm.where(Session.class).equalTo("pedido.pedidoId", pedidoId).findFirst();
    }

    public RealmResults<Project> findLineasByFolio(String folio) {
        return realm.where(Project.class).equalTo("sessions.folio", folio).sort("dateCreated").findAll();
    }

    public Project findLineaById(String folio) {
        return realm.where(Project.class).equalTo("folio", folio).findFirst();
    }

    /** Highest plate number used on a ticket, 0 with none. */
    public int findLineaNumberByFolio(String folio) {
        RealmResults<Project> lines = findLineasByFolio(folio).sort("plato", Sort.DESCENDING);
        return lines.isEmpty() ? 0 : lines.first().getSortIndex();
    }

    /** Lines of a ticket that go to a printer. */
    public RealmResults<Project> findLineasImpresion(Team impresora, String folio) {
        return realm.where(Project.class).equalTo("sessions.folio", folio).equalTo("budgets.impresoraId", impresora.getId()).findAll();
    }

    /** Tickets to upload: not synced and done with (closed, cancelled or receivable); those still on a channel wait. */
    public RealmResults<Session> findVentasPendientes() {
        return realm.where(Session.class).equalTo("sincronizado", false).equalTo("activo", false).or()
                .equalTo("sincronizado", false).equalTo("cuentaPorCobrar", true).findAll();
    }

    /** Tickets of online orders still in progress, newest first. */
    public RealmResults<Session> findVentasPorSincronizar() {
        return realm.where(Session.class).isNotNull("pedido").equalTo("activo", true).sort("estampa", Sort.DESCENDING).findAll();
    }

    /** Receivables: active tickets marked as accounts receivable, not cancelled. */
    public RealmResults<Session> findVentasCobrables() {
        return realm.where(Session.class).equalTo("activo", true).equalTo("cuentaPorCobrar", true)
                .equalTo("cancelado", false).sort("estampa").findAll();
    }

    public RealmResults<Session> findVentasPorCobrar(Sort order) {
        return findVentasCobrables().sort("estampa", order);
    }

    public RealmResults<Session> searchVentasPorFicha(String ficha) {
        int number;
        try {
            number = Integer.parseInt(ficha.trim());
        } catch (NumberFormatException e) {
            number = -1;
        }
        return findVentasCobrables().where().equalTo("ficha", number).findAll();
    }

    /** Lines of tickets not yet synced. */
    public RealmResults<Project> getUnsyncedSaleDetails() {
        return realm.where(Project.class).equalTo("sessions.sincronizado", false).findAll();
    }

    private Session openTicket(long canalId) {
        Category canal = findCanalById(canalId);
        if (canal == null) throw new IllegalArgumentException("No channel " + canalId);
        Session ticket = findActivePedidoByCanal(canalId);
        if (ticket != null) return ticket;
        PosSettings s = getConfiguracion();
        ticket = realm.copyToRealm(new Session());
        ticket.archived = true;
        ticket.priority = nextFicha(s);
        ticket.order = s.getTaxPercent();
        ticket.pinned = s.isTaxIncluded();
        ticket.budget = s.getShippingCost();
        canal.items.add(ticket);
        Tag abierto = findEstadoTicket(ESTADO_ABIERTO);
        if (abierto == null) throw new IllegalStateException("Ticket states are not loaded");
        abierto.members.add(ticket);
        Product pago = findFormaPago(s.getPaymentMethodId());
        if (pago != null) pago.variants.add(ticket);
        Category2 empleado = findActiveEmpleado();
        if (empleado != null) empleado.items.add(ticket);
        return ticket;
    }

    /** A new line goes to the print points that print its article (findLineasImpresion). */
    private void toPrintPoints(Project line, Order articulo) {
        for (Team t : realm.where(Team.class).findAll()) {
            if (t.articles.contains(articulo)) t.members.add(line);
        }
    }

    /** Ficha numbers count up from the configured one. */
    private int nextFicha(PosSettings s) {
        int ficha = s.getFicha() <= 0 ? 1 : s.getFicha();
        s.ticketType = ficha + 1;
        return ficha;
    }

    /** Adds an article without complements to the open ticket of the channel (opening one). */
    public void addArticleToSale(long articuloId, long canalId, double cantidad, double total, String instrucciones) {
        addTicketLineWithComplementos(articuloId, canalId, cantidad, total, instrucciones, null, 0);
    }

    /**
     * Adds a line to the open ticket of the channel. total is what the screen computed for the
     * line; below the list price it keeps the difference as the line's discount percent.
     */
    public void addTicketLineWithComplementos(long articuloId, long canalId, double cantidad, double total, String instrucciones,
                                              List<?> complementos, int plato) {
        final Order articulo = findArticuloById(articuloId);
        if (articulo == null) throw new IllegalArgumentException("No article " + articuloId);
        if (cantidad <= 0) throw new IllegalArgumentException("Quantity must be positive");
        write(() -> {
            Session ticket = openTicket(canalId);
            if (ticket.getFirstReminder() != null && ticket.getFirstReminder().getId() == ESTADO_FINALIZADO) {
                throw new IllegalStateException("The ticket is finished");
            }
            Project line = realm.copyToRealm(new Project());
            fillLine(line, articulo, cantidad, total, instrucciones, complementos, plato);
            line.weightScore = ticket.getFirstReminder().getId() == ESTADO_POR_COBRAR ? cantidad : 0;
            ticket.projects.add(line);
            articulo.tags.add(line);
            toPrintPoints(line, articulo);
            recalc(ticket);
        });
    }

    /** Rewrites a line from the article screen (quantity, total, instructions, complements, plate). */
    public void updateTicketLine(String folio, double cantidad, double total, String instrucciones, List<?> complementos, int plato) {
        final Project line = findLineaById(folio);
        if (line == null) throw new IllegalArgumentException("No line " + folio);
        write(() -> {
            fillLine(line, line.getFirstMilestone(), cantidad, total, instrucciones, complementos, plato);
            line.modificado = line.archived;
            recalc(line.getSale());
        });
    }

    private void fillLine(Project line, Order articulo, double cantidad, double total, String instrucciones, List<?> complementos, int plato) {
        RealmList<Cart> chosen = new RealmList<Cart>();
        double extras = 0;
        if (complementos != null) {
            for (Object c : complementos) {
                Cart cart = c instanceof Cart ? (Cart) c : findComplementoById(((Number) c).longValue());
                if (cart != null) {
                    chosen.add(cart);
                    extras += cart.getPrice();
                }
            }
        }
        line.tasks = chosen;
        line.label = instrucciones == null ? "" : instrucciones;
        line.sortIndex = plato;
        line.baseCost = articulo == null ? 0 : articulo.getPrice();
        line.unitCost = line.baseCost + extras;
        line.marginRate = cantidad;
        line.rateAdjustment = discountPercent(cantidad * line.unitCost, total);
        amounts(line);
    }

    /** The discount percent that takes a line from its list amount down to total. */
    private static double discountPercent(double list, double total) {
        return list > 0 && total < list ? round(100d * (list - total) / list) : 0;
    }

    /** Line amounts from quantity, unit price and discount percent. */
    private static void amounts(Project line) {
        line.totalAmount = round(line.marginRate * line.unitCost);
        line.spentAmount = round(line.totalAmount * (1 - line.rateAdjustment / 100d));
    }

    /**
     * Totals of a ticket: subtotal is the sum of the non-cancelled line amounts, the discount the
     * sum of what the lines take off their list price, the tax is subtotal times percent, added to
     * the total unless the prices already include it; shipping is added last.
     */
    private void recalc(Session t) {
        double subtotal = 0;
        double discount = 0;
        for (Project l : t.projects) {
            if (l.hidden) continue;
            amounts(l);
            subtotal += l.spentAmount;
            discount += l.totalAmount - l.spentAmount;
        }
        t.plannedHours = round(subtotal);
        t.adjustedHours = round(discount);
        t.spentHours = round(subtotal * t.order / 100d);
        t.completedHours = round(t.plannedHours + (t.pinned ? 0 : t.spentHours) + t.budget);
        t.notified = false;
    }

    public void recalculateVenta(Session ticket) {
        write(() -> recalc(ticket));
    }

    /** Sets the quantity of a line ("+"/"−": the kitchen gets it as new or cancelled units, not as a modified line). */
    public void setCostoComplementos(Project line, double cantidad) {
        write(() -> {
            line.marginRate = cantidad;
            recalc(line.getSale());
        });
    }

    public void setCantidad(Project line, double cantidad) {
        setCostoComplementos(line, cantidad);
    }

    public void decrementCantidad(Project line) {
        setCostoComplementos(line, Math.max(0, line.getMarginRate() - 1));
    }

    /** Quantity added since the last kitchen print: a unit taken off comes only from those added. */
    public void addDescuento(Project line, double cantidad) {
        write(() -> line.weightScore = Math.max(0, line.weightScore + cantidad));
    }

    /** Quantity cancelled since the last kitchen print. */
    public void addSaldo(Project line, double cantidad) {
        write(() -> line.discount += cantidad);
    }

    public void resetDescuento(Project line) {
        write(() -> line.weightScore = 0);
    }

    public void resetCosto(Project line) {
        write(() -> line.discount = 0);
    }

    /** After the kitchen print: the line counts as printed. */
    public void markLineaNoImpresa(Project line) {
        write(() -> line.archived = true);
    }

    /** After the kitchen print: no pending modification. */
    public void markLineaInactive(Project line) {
        write(() -> line.modificado = false);
    }

    public void deleteLinea(Project line) {
        final Session ticket = line.getSale();
        write(() -> {
            line.deleteFromRealm();
            if (ticket != null) recalc(ticket);
        });
    }

    /**
     * Moves a ticket to a state. A cancelled ticket keeps its state; a finished one (printed or
     * paid) stays on its channel until it is closed (setVentaFlag).
     */
    public void setVentaEstado(Session ticket, Tag estado) {
        if (ticket.getBillable()) throw new IllegalStateException("A cancelled ticket keeps its state");
        write(() -> {
            Tag old = ticket.getFirstReminder();
            if (old != null) old.members.remove(ticket);
            estado.members.add(ticket);
            ticket.notified = false;
        });
    }

    /** Closes the ticket as a sale: an account receivable stays active, any other leaves its channel. */
    public void setVentaFlag(Session ticket, boolean receivable) {
        write(() -> {
            ticket.locked = receivable;
            ticket.archived = receivable;
            ticket.notified = false;
        });
    }

    /** Synced with the server. */
    public void setPedidoFlag(Session ticket, boolean synced) {
        write(() -> ticket.notified = synced);
    }

    /** Stamps the last upload of a ticket. */
    public void setVentaFecha(Session ticket) {
        write(() -> ticket.dueDate = new Date());
    }

    /** Shipping cost. */
    public void setVentaAmount(Session ticket, double envio) {
        write(() -> {
            ticket.budget = envio;
            recalc(ticket);
        });
    }

    /** Prices include the tax. */
    public void setVentaCobrada(Session ticket, boolean incluido) {
        write(() -> {
            ticket.pinned = incluido;
            recalc(ticket);
        });
    }

    /** Cash received. */
    public void setVentaDescuento(Session ticket, double efectivo) {
        write(() -> ticket.targetHours = efectivo);
    }

    public void setVentaImpuesto(Session ticket, int porcentaje) {
        write(() -> {
            ticket.order = porcentaje;
            recalc(ticket);
        });
    }

    /** Whether cancelling the ticket gives its articles back to the inventory. */
    public void setVentaPendiente(Session ticket, boolean afectarInventario) {
        write(() -> ticket.shared = afectarInventario);
    }

    public void setVentaFormaPago(Session ticket, Product forma) {
        write(() -> {
            Product old = ticket.getFirstLabel();
            if (old != null) old.variants.remove(ticket);
            forma.variants.add(ticket);
            ticket.notified = false;
        });
    }

    public void setPedidoNota(Session ticket, String nota) {
        write(() -> ticket.title = nota);
    }

    public void setClienteVenta(Session ticket, Profile cliente) {
        write(() -> {
            removeFrom(ticket, ticket.getFirstComment() == null ? null : ticket.getFirstComment().tags);
            cliente.tags.add(ticket);
        });
    }

    public void removeVentaFromCliente(Session ticket) {
        write(() -> removeFrom(ticket, ticket.getFirstComment() == null ? null : ticket.getFirstComment().tags));
    }

    public void setEmpleadoVenta(Session ticket, Category2 empleado) {
        write(() -> {
            removeFrom(ticket, ticket.getFirstAttachment() == null ? null : ticket.getFirstAttachment().items);
            if (empleado != null) empleado.items.add(ticket);
        });
    }

    public void removeVentaFromEmpleado(Session ticket) {
        write(() -> removeFrom(ticket, ticket.getFirstAttachment() == null ? null : ticket.getFirstAttachment().items));
    }

    private static void removeFrom(Session ticket, RealmList<Session> list) {
        if (list != null) list.remove(ticket);
    }

    /** Cancels a ticket that is no longer open; it leaves the channel. */
    public void cancelVenta(Session ticket) {
        Tag estado = ticket.getFirstReminder();
        if (estado == null || estado.getId() == ESTADO_ABIERTO) throw new IllegalStateException("An open ticket is deleted, not cancelled");
        write(() -> {
            ticket.billable = true;
            ticket.archived = false;
            ticket.notified = false;
        });
    }

    /** Deletes an open ticket with its lines. */
    public void deleteVentaComplete(Session ticket) {
        Tag estado = ticket.getFirstReminder();
        if (estado != null && estado.getId() != ESTADO_ABIERTO) throw new IllegalStateException("Only an open ticket can be deleted");
        write(() -> {
            for (Project l : new ArrayList<Project>(ticket.projects)) l.deleteFromRealm();
            ticket.deleteFromRealm();
        });
    }

    /** The server accepted the ticket. */
    public void activateVenta(Session ticket) {
        write(() -> ticket.notified = true);
    }

    /** Card payment applied: transaction id and the commission of the payment method. */
    public void applyPayment(Session ticket, String reference, Double commission, Double percent, boolean charged) {
        write(() -> {
            ticket.notes = reference;
            ticket.rate = commission == null ? 0d : round(commission);
            ticket.cost = percent == null ? 0d : percent;
            ticket.flagged = charged;
            ticket.notified = false;
        });
    }

    public void markPedidoPending(Session ticket) {
        write(() -> {
            ticket.notified = false;
            if (ticket.getLocation() != null) ticket.getLocation().archived = false;
        });
    }

    public void markPedidoUnsynced(Session ticket) {
        markPedidoPending(ticket);
    }

    // ------------------------------------------------------------------ online orders

    public Section findEstadoPedido(String llave) {
        return realm.where(Section.class).equalTo("llave", llave).findFirst();
    }

    public void changeEstadoPedido(Reminder pedido, Section estado) {
        write(() -> {
            Section old = pedido.getFirstItem();
            if (old != null) old.entries.remove(pedido);
            estado.entries.add(pedido);
            pedido.archived = false;
        });
    }

    public void setPedidoNota(Reminder pedido, String motivo) {
        write(() -> pedido.note = motivo);
    }

    public void setPedidoTimestamp(Reminder pedido) {
        write(() -> pedido.updatedAt = new Date());
    }

    public void markPedidoSynced(Reminder pedido) {
        write(() -> pedido.archived = true);
    }

    public Reminder findPedidoById(String id) {
        return realm.where(Reminder.class).equalTo("pedidoId", id).findFirst();
    }

    public void deletePedido(Reminder pedido) {
        write(pedido::deleteFromRealm);
    }

    public RealmResults<Reminder> findUnsyncedPedidos() {
        return realm.where(Reminder.class).equalTo("sincronizado", false).findAll();
    }

    /** Tickets of orders in progress whose address, phone or customer name contains the text. */
    public RealmResults<Session> searchActivePedidos(String text) {
        return findVentasPorSincronizar().where().contains("pedido.direccion", text, Case.INSENSITIVE).or()
                .contains("pedido.telefono", text, Case.INSENSITIVE).or()
                .contains("comments.nombre", text, Case.INSENSITIVE).findAll();
    }

    // ------------------------------------------------------------------ payment methods and printers

    public RealmResults<Product> findFormasPago() {
        return realm.where(Product.class).sort("nombre").findAll();
    }

    public Product findFormaPago(long id) {
        return realm.where(Product.class).equalTo("id", id).findFirst();
    }

    public Product findFormaPagoByNombre(String nombre) {
        return realm.where(Product.class).equalTo("nombre", nombre).findFirst();
    }

    /** Commission charged to the customer. */
    public void setFormaPagoFlag(Product forma, boolean charged) {
        write(() -> forma.enabled = charged);
    }

    /** Commission percent. */
    public void setFormaPagoMonto(Product forma, Double percent) {
        write(() -> forma.discount = percent);
    }

    public RealmResults<Team> findAllImpresoras() {
        return realm.where(Team.class).sort("impresoraId").findAll();
    }

    /** Print points that have a printer assigned. */
    public RealmResults<Team> findImpresorasSinId() {
        return realm.where(Team.class).isNotNull("direccion").notEqualTo("direccion", "").findAll();
    }

    public void updateImpresora(long id, String nombre, String direccion) {
        final Team t = realm.where(Team.class).equalTo("impresoraId", id).findFirst();
        if (t == null) throw new IllegalArgumentException("No printer " + id);
        write(() -> {
            t.subtitle = nombre;
            t.detail = direccion;
        });
    }

    // ------------------------------------------------------------------ customers, employees, managers

    public RealmResults<Profile> findClientesSorted() {
        return realm.where(Profile.class).sort("nombre").findAll();
    }

    public Profile findClienteById(String id) {
        return realm.where(Profile.class).equalTo("clienteId", id).findFirst();
    }

    public Profile findClienteByCodigo(String codigo) {
        return realm.where(Profile.class).equalTo("codigo", codigo).findFirst();
    }

    public RealmResults<Profile> searchClientes(String text) {
        return realm.where(Profile.class).contains("nombre", text, Case.INSENSITIVE).or()
                .contains("codigo", text, Case.INSENSITIVE).or()
                .contains("telefono", text, Case.INSENSITIVE).sort("nombre").findAll();
    }

    /** A new customer; false when the code is taken. */
    public boolean saveCliente(String codigo, String nombre, String descripcion, String direccion, String telefono,
                               String opcional, String email) {
        if (findClienteByCodigo(codigo) != null) return false;
        write(() -> {
            Profile c = realm.copyToRealm(newCliente());
            fillCliente(c, codigo, nombre, descripcion, direccion, telefono, opcional, email);
        });
        return true;
    }

    private static Profile newCliente() {
        Profile c = new Profile();
        c.token = UUID.randomUUID().toString();
        return c;
    }

    public void updateCliente(Profile c, String codigo, String nombre, String descripcion, String direccion, String telefono,
                              String opcional, String email) {
        write(() -> fillCliente(c, codigo, nombre, descripcion, direccion, telefono, opcional, email));
    }

    private static void fillCliente(Profile c, String codigo, String nombre, String descripcion, String direccion,
                                    String telefono, String opcional, String email) {
        c.postalCode = codigo;
        c.displayName = nombre;
        c.website = descripcion;
        c.city = direccion;
        c.phone = telefono;
        c.bio = opcional;
        c.region = email;
        c.verified = false;
    }

    public RealmResults<Profile> findUnsyncedClientes() {
        return realm.where(Profile.class).equalTo("sincronizado", false).findAll();
    }

    public void markClienteSynced(Profile c) {
        write(() -> c.verified = true);
    }

    public void setClienteFecha(Profile c) {
        write(() -> c.createdAt = new Date());
    }

    public RealmResults<Category2> findEmpleadosSorted() {
        return realm.where(Category2.class).sort("nombre").findAll();
    }

    public RealmResults<Category2> searchEmpleados(String text) {
        return realm.where(Category2.class).contains("nombre", text, Case.INSENSITIVE).or()
                .contains("codigo", text, Case.INSENSITIVE).sort("nombre").findAll();
    }

    public Category2 findEmpleadoById(String id) {
        return realm.where(Category2.class).equalTo("empleadoId", id).findFirst();
    }

    public Category2 findEmployeeByNip(String nip) {
        return realm.where(Category2.class).equalTo("nip", nip).findFirst();
    }

    /** The employee working the terminal, or null. */
    public Category2 findActiveEmpleado() {
        return realm.where(Category2.class).equalTo("activo", true).findFirst();
    }

    /** Only one employee is active at a time. */
    public void activateEmployee(Category2 empleado) {
        write(() -> {
            for (Category2 e : realm.where(Category2.class).equalTo("activo", true).findAll()) e.active = false;
            empleado.active = true;
        });
    }

    public void deactivateEmployee() {
        write(() -> {
            for (Category2 e : realm.where(Category2.class).equalTo("activo", true).findAll()) e.active = false;
        });
    }

    public void deleteEmpleados() {
        write(() -> realm.delete(Category2.class));
    }

    // ------------------------------------------------------------------ inventory, expenses, branches

    public RealmResults<Invoice> findProductosSorted() {
        return realm.where(Invoice.class).sort("nombre").findAll();
    }

    public RealmResults<Invoice> searchProductos(String text) {
        return realm.where(Invoice.class).contains("nombre", text, Case.INSENSITIVE).or()
                .contains("codigoBarras", text, Case.INSENSITIVE).sort("nombre").findAll();
    }

    public Invoice findProductoById(long id) {
        return realm.where(Invoice.class).equalTo("id", id).findFirst();
    }

    public Invoice findProductoByCodigo(String codigo) {
        return realm.where(Invoice.class).equalTo("codigoBarras", codigo).findFirst();
    }

    /** Stock added here (negative to take out), kept as pending quantity beside the server's stock until uploaded. */
    public void addExistencia(Invoice item, Double cantidad) {
        write(() -> {
            item.tax = item.getQuantity() + cantidad;
            item.paid = false;
        });
    }

    public RealmResults<Invoice> findUnsyncedProductos() {
        return realm.where(Invoice.class).equalTo("sincronizado", false).findAll();
    }

    /** The server took the pending quantity. */
    public void resetProducto(Invoice item) {
        write(() -> {
            item.tax = 0d;
            item.paid = true;
        });
    }

    /** Stock as the server counts it. */
    public void setCantidadMinima(Invoice item, double existencia) {
        write(() -> item.amount = existencia);
    }

    public void setProductoFecha(Invoice item) {
        write(() -> item.dueDate = new Date());
    }

    public void deleteProductos() {
        write(() -> realm.delete(Invoice.class));
    }

    public RealmResults<Account2> findGastos() {
        return realm.where(Account2.class).sort("fecha").findAll();
    }

    public RealmResults<Account2> findGastosPendientes() {
        return realm.where(Account2.class).equalTo("sincronizado", false).findAll();
    }

    public Account2 findGastoById(String id) {
        return realm.where(Account2.class).equalTo("gastoId", id).findFirst();
    }

    public void addGasto(Date fecha, Double monto, String descripcion, Group2 concepto) {
        if (monto == null || monto <= 0) throw new IllegalArgumentException("The amount must be positive");
        write(() -> {
            Account2 g = realm.copyToRealm(new Account2());
            g.createdAt = fecha;
            g.score = round(monto);
            g.comment = descripcion;
            g.verified = false;
            concepto.owners.add(g);
        });
    }

    /** Clears the expenses already uploaded; pending ones stay. */
    public void deleteGastos() {
        write(() -> realm.where(Account2.class).equalTo("sincronizado", true).findAll().deleteAllFromRealm());
    }

    public void activateGasto(Account2 g) {
        write(() -> g.verified = true);
    }

    public void setGastoFecha(Account2 g) {
        write(() -> g.updatedAt = new Date());
    }

    /** Expense concepts, category by category. */
    public RealmList<Group2> findMenusGrupos() {
        RealmList<Group2> all = new RealmList<Group2>();
        for (Chapter c : realm.where(Chapter.class).sort("nombre").findAll()) all.addAll(c.children);
        return all;
    }

    public RealmResults<Group2> searchMenus(String text) {
        return realm.where(Group2.class).contains("nombre", text, Case.INSENSITIVE).sort("nombre").findAll();
    }

    public Group2 findConceptoById(String id) {
        return realm.where(Group2.class).equalTo("conceptoId", id).findFirst();
    }

    public void deleteGastosConceptos() {
        write(() -> {
            realm.delete(Chapter.class);
            realm.delete(Group2.class);
        });
    }

    /** Branches of the business report. */
    public RealmResults<Order2> findAllImpuestos() {
        return realm.where(Order2.class).sort("nombre").findAll();
    }

    public RealmResults<Order2> findImpuestoById(Long id) {
        return realm.where(Order2.class).equalTo("id", id).findAll();
    }

    public void deleteImpuestos() {
        write(() -> realm.delete(Order2.class));
    }

    // ------------------------------------------------------------------ push token

    public Flag getPreferencias() {
        return realm.where(Flag.class).findFirst();
    }

    /** Stores a new push token, to be sent to the server. */
    public void savePreferencias(String token) {
        write(() -> {
            Flag f = realm.where(Flag.class).findFirst();
            if (f == null) f = realm.createObject(Flag.class);
            f.label = token;
            f.enabled = false;
        });
    }

    public void setTokenRegistrado() {
        final Flag f = getPreferencias();
        if (f != null) write(() -> f.enabled = true);
    }

    // ------------------------------------------------------------------ importers (REST server JSON)

    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key, null);
    }

    private static Date date(JSONObject o, String key) {
        String s = str(o, key);
        if (s == null) return null;
        for (String p : new String[]{"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("GMT"));
                f.setLenient(false);
                return f.parse(s);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** The stored object with this key, or the new one (key already set) once stored. */
    private <E extends RealmModel> E upsert(Class<E> type, String key, Object id, java.util.function.Supplier<E> fresh) {
        RealmQuery<E> q = realm.where(type);
        E found = (id instanceof String ? q.equalTo(key, (String) id) : q.equalTo(key, ((Number) id).longValue())).findFirst();
        return found != null ? found : realm.copyToRealm(fresh.get());
    }

    /** Business data (Datos) of registrarTerminal and obtenerDatos. */
    public void importSettings(JSONObject o) {
        final Event d = getSettings();
        write(() -> {
            d.title = o.optString("negocio", d.title);
            d.owner = o.optString("sucursal", d.owner);
            d.location = o.optString("direccion", d.location);
            d.tag = o.optString("telefono", d.tag);
            d.notes = o.optString("encabezado", d.notes);
            d.color = o.optString("subencabezado", d.color);
            d.url = o.optString("leyenda", d.url);
            d.nota = o.optString("nota", d.nota);
            d.infoExtra = o.optString("infoExtra", d.infoExtra);
            d.pie = o.optString("pie", d.pie);
            d.priority = o.optLong("sucursalId", d.priority);
            if (date(o, "vigencia") != null) d.reminderDate = date(o, "vigencia");
        });
    }

    /** Settings sent with the terminal registration. */
    public void importConfiguracion(JSONObject o) {
        final PosSettings s = getConfiguracion();
        write(() -> {
            s.printCopies = o.optInt("impuestoPorcentaje", s.printCopies);
            s.allowDiscount = o.optBoolean("impuestoIncluido", s.allowDiscount);
            s.tipPercent = o.optDouble("costoEnvio", s.tipPercent);
            s.sessionTimeout = o.optLong("formaPagoId", s.sessionTimeout);
            s.menuLabel = o.optString("etiquetaMenu", s.menuLabel);
            s.groupLabel = o.optString("etiquetaBusqueda", s.groupLabel);
            s.itemLabel = o.optString("etiquetaUnidad", s.itemLabel);
            s.addonLabel = o.optString("etiquetaComplementos", s.addonLabel);
            s.channelLabel = o.optString("etiquetaCanal", s.channelLabel);
            s.showHelp = o.optBoolean("sucursalAbiertoAPedidos", s.showHelp);
        });
    }

    /** Groups with their articles, and the articles' complement categories with their complements. */
    public void importGrupos(JSONArray grupos) throws JSONException {
        for (int i = 0; i < grupos.length(); i++) {
            final JSONObject g = grupos.getJSONObject(i);
            write(() -> {
                Player grupo = upsert(Player.class, "id", g.optLong("id"), () -> { Player n = new Player(); n.code = g.optLong("id"); return n; });
                grupo.code = g.optLong("id");
                grupo.label = g.optString("nombre");
                grupo.level = g.optInt("orden");
                JSONArray articulos = g.optJSONArray("articulos");
                for (int j = 0; articulos != null && j < articulos.length(); j++) {
                    Order a = importArticulo(articulos.optJSONObject(j));
                    if (!grupo.entries.contains(a)) grupo.entries.add(a);
                }
            });
        }
    }

    private Order importArticulo(JSONObject o) {
        Order a = upsert(Order.class, "id", o.optLong("id"), () -> { Order n = new Order(); n.orderId = o.optLong("id"); return n; });
        a.orderId = o.optLong("id");
        a.label = o.optString("nombre");
        a.total = o.optDouble("precio", 0);
        a.reference = str(o, "referencia");
        a.state = str(o, "codigo");
        a.priority = o.optInt("orden");
        JSONArray categorias = o.optJSONArray("categorias");
        JSONObject primera = categorias == null ? null : categorias.optJSONObject(0);
        a.createdAt = o.optLong("categoriaId", primera == null ? 0 : primera.optLong("id"));
        for (int k = 0; categorias != null && k < categorias.length(); k++) {
            JSONObject c = categorias.optJSONObject(k);
            Device cat = upsert(Device.class, "id", String.valueOf(c.optLong("id")), () -> { Device n = new Device(); n.uuid = String.valueOf(c.optLong("id")); return n; });
            cat.uuid = String.valueOf(c.optLong("id"));
            cat.label = c.optString("nombre");
            cat.count = c.optInt("cantidadMaxima");
            JSONArray complementos = c.optJSONArray("complementos");
            for (int m = 0; complementos != null && m < complementos.length(); m++) {
                JSONObject x = complementos.optJSONObject(m);
                Cart comp = upsert(Cart.class, "id", x.optLong("id"), () -> { Cart n = new Cart(); n.cartId = x.optLong("id"); return n; });
                comp.cartId = x.optLong("id");
                comp.name = x.optString("nombre");
                comp.total = x.optDouble("precio", 0);
                comp.currency = str(x, "descripcion");
                comp.code = x.optString("orden", "");
                if (!cat.events.contains(comp)) cat.events.add(comp);
            }
            if (!a.payments.contains(cat)) a.payments.add(cat);
        }
        return a;
    }

    /** The catalogue of obtenerPedidos, same shape as the groups. */
    public void importCatalogo(JSONArray grupos) throws JSONException {
        importGrupos(grupos);
    }

    public void importCanales(JSONArray canales) throws JSONException {
        for (int i = 0; i < canales.length(); i++) importCanal(canales.getJSONObject(i));
    }

    public void importCanal(JSONObject o) {
        write(() -> {
            Category c = upsert(Category.class, "id", o.optLong("id"), () -> { Category n = new Category(); n.categoryId = o.optLong("id"); return n; });
            fillCanal(c, o);
        });
    }

    private static void fillCanal(Category c, JSONObject o) {
        c.categoryId = o.optLong("id", c.categoryId);
        c.name = o.optString("nombre", c.name);
        c.description = o.optString("descripcion", c.description);
        c.sortOrder = o.optInt("orden", c.sortOrder);
        c.active = o.optBoolean("pedidos", c.active);
    }

    public void importFormasPago(JSONArray formas) throws JSONException {
        for (int i = 0; i < formas.length(); i++) {
            final JSONObject o = formas.getJSONObject(i);
            write(() -> {
                Product p = upsert(Product.class, "id", o.optLong("id"), () -> { Product n = new Product(); n.code = o.optLong("id"); return n; });
                p.code = o.optLong("id");
                p.title = o.optString("nombre");
                p.subtitle = o.optString("llave", p.title == null ? "" : p.title.toUpperCase(Locale.ROOT).replaceAll(" ", "_"));
                p.discount = o.isNull("comision") ? 0d : o.optDouble("comision", 0);
                p.enabled = o.optBoolean("cobrarComisionCliente");
                p.price = o.optDouble("montoFijo", 0);
            });
        }
    }

    /** Payment methods of obtenerPedidos; older servers send none (null). */
    public void importFormasPagoLegacy(JSONArray formas) throws JSONException {
        if (formas != null) importFormasPago(formas);
    }

    public void importImpresoras(JSONArray impresoras) throws JSONException {
        for (int i = 0; i < impresoras.length(); i++) {
            final JSONObject o = impresoras.getJSONObject(i);
            write(() -> {
                Team t = upsert(Team.class, "impresoraId", o.optLong("id"), () -> { Team n = new Team(); n.code = o.optLong("id"); return n; });
                t.code = o.optLong("id");
                t.label = o.optString("nombre");
                t.articles.clear();
                JSONArray articulos = o.optJSONArray("articulos");
                for (int j = 0; articulos != null && j < articulos.length(); j++) {
                    Order a = findArticuloById(articulos.optLong(j));
                    if (a != null) t.articles.add(a);
                }
            });
        }
    }

    public void importClientes(JSONArray clientes) throws JSONException {
        for (int i = 0; i < clientes.length(); i++) importCliente(clientes.getJSONObject(i));
    }

    private Profile importCliente(JSONObject o) {
        final Profile[] out = new Profile[1];
        write(() -> {
            String id = o.optString("clienteId");
            Profile c = upsert(Profile.class, "clienteId", id, () -> { Profile n = newCliente(); n.token = id; return n; });
            c.token = id;
            fillCliente(c, o.optString("codigo"), o.optString("nombre"), str(o, "descripcion"), str(o, "direccion"),
                    str(o, "telefono"), str(o, "opcional"), str(o, "email"));
            c.verified = true;
            out[0] = c;
        });
        return out[0];
    }

    public void importEmpleados(JSONArray empleados) throws JSONException {
        for (int i = 0; i < empleados.length(); i++) {
            final JSONObject o = empleados.getJSONObject(i);
            write(() -> {
                Category2 e = upsert(Category2.class, "empleadoId", o.optString("empleadoId"), () -> { Category2 n = new Category2(); n.id = o.optString("empleadoId"); return n; });
                e.id = o.optString("empleadoId");
                e.code = o.optString("codigo");
                e.label = o.optString("nombre");
                e.summary = str(o, "nip");
            });
        }
    }

    /** Managers (gerentes) with their NIP, role and permissions. */
    public void importUsuarios(JSONArray gerentes) throws JSONException {
        write(() -> realm.delete(Preference.class));
        for (int i = 0; i < gerentes.length(); i++) {
            final JSONObject o = gerentes.getJSONObject(i);
            write(() -> {
                Preference g = realm.copyToRealm(new Preference());
                g.id = o.optString("userId");
                g.text = o.optString("nip");
                g.rank = o.optInt("rolId");
                g.starred = o.optBoolean("miNegocio");
                g.done = o.optBoolean("inventario");
                g.hidden = o.optBoolean("gasto");
            });
        }
    }

    public void importProductos(JSONArray inventarios) throws JSONException {
        for (int i = 0; i < inventarios.length(); i++) {
            final JSONObject o = inventarios.getJSONObject(i);
            write(() -> {
                Invoice p = upsert(Invoice.class, "id", o.optLong("id"), () -> { Invoice n = new Invoice(); n.code = o.optLong("id"); return n; });
                p.code = o.optLong("id");
                p.title = o.optString("nombre");
                p.subtitle = o.optString("unidadMedida");
                p.description = str(o, "codigoBarras");
                p.amount = o.optDouble("existencia", 0);
                p.tax = 0d;
                p.paid = true;
            });
        }
    }

    /** Expense categories with their concepts. */
    public void importMenus(JSONArray categorias) throws JSONException {
        for (int i = 0; i < categorias.length(); i++) {
            final JSONObject o = categorias.getJSONObject(i);
            write(() -> {
                Chapter c = upsert(Chapter.class, "id", o.optLong("id"), () -> { Chapter n = new Chapter(); n.code = o.optLong("id"); return n; });
                c.code = o.optLong("id");
                c.label = o.optString("nombre");
                JSONArray conceptos = o.optJSONArray("conceptos");
                for (int j = 0; conceptos != null && j < conceptos.length(); j++) {
                    JSONObject x = conceptos.optJSONObject(j);
                    Group2 g = upsert(Group2.class, "conceptoId", x.optString("conceptoId"), () -> { Group2 n = new Group2(); n.id = x.optString("conceptoId"); return n; });
                    g.id = x.optString("conceptoId");
                    g.label = x.optString("nombre");
                    if (!c.children.contains(g)) c.children.add(g);
                }
            });
        }
    }

    /** Receivable tickets of obtenerTicketsPorCobrar, with their lines. */
    public void importVentas(JSONArray tickets) throws JSONException {
        for (int i = 0; i < tickets.length(); i++) {
            final JSONObject o = tickets.getJSONObject(i);
            write(() -> {
                Session t = findVentaByFolio(o.optString("folio"));
                if (t == null) {
                    t = new Session();
                    t.uuid = o.optString("folio");
                    t = realm.copyToRealm(t);
                }
                t.priority = o.optInt("ficha");
                t.order = o.optInt("impuestoPorcentaje");
                // sincronizarTicket sends no "impuestoIncluido": a total without the tax says it was included
                t.pinned = o.optDouble("total") < o.optDouble("subtotal") + o.optDouble("impuestoAplicado") + o.optDouble("costoEnvio", 0) - 0.005;
                t.targetHours = o.optDouble("efectivo", 0);
                t.title = str(o, "nota");
                t.budget = o.optDouble("costoEnvio", 0);
                t.locked = o.optBoolean("cuentaPorCobrar", true);
                t.archived = true;
                if (date(o, "estampaTicket") != null) t.startDate = date(o, "estampaTicket");
                link(t, o);
                JSONArray ventas = o.optJSONArray("ventas");
                for (int j = 0; ventas != null && j < ventas.length(); j++) {
                    JSONObject v = ventas.optJSONObject(j);
                    Project l = findLineaById(v.optString("folio"));
                    if (l == null) {
                        l = new Project();
                        l.uuid = v.optString("folio");
                        l = realm.copyToRealm(l);
                        t.projects.add(l);
                    }
                    Order a = findArticuloById(v.optLong("articuloId"));
                    List<Long> comps = new ArrayList<Long>();
                    JSONArray cs = v.optJSONArray("complementos");
                    for (int k = 0; cs != null && k < cs.length(); k++) comps.add(cs.optJSONObject(k).optLong("id"));
                    fillLine(l, a, v.optDouble("cantidad"), v.optDouble("importe"), "", comps, 0);
                    l.unitCost = v.optDouble("precioVenta", l.unitCost);
                    l.rateAdjustment = discountPercent(l.marginRate * l.unitCost, v.optDouble("importe"));
                    l.archived = true;
                    l.hidden = v.optBoolean("cancelado");
                    if (a != null && !a.tags.contains(l)) a.tags.add(l);
                }
                recalc(t);
                t.notified = true;
            });
        }
    }

    private void link(Session t, JSONObject o) {
        Tag estado = findEstadoTicket(o.optLong("estadoTicketId", ESTADO_POR_COBRAR));
        if (estado != null && t.getFirstReminder() != estado) {
            if (t.getFirstReminder() != null) t.getFirstReminder().members.remove(t);
            estado.members.add(t);
        }
        Category canal = findCanalById(o.optLong("canalId"));
        if (canal != null && !canal.items.contains(t)) canal.items.add(t);
        linkClienteFormaPago(t, o);
    }

    /** Payment method, customer (its data comes along as "cliente", as sincronizarTicket sends it) and employee. */
    private void linkClienteFormaPago(Session t, JSONObject o) {
        if (o.optJSONObject("cliente") != null) importCliente(o.optJSONObject("cliente"));
        Product forma = findFormaPago(o.optLong("formaPagoId"));
        if (forma != null && !forma.variants.contains(t)) forma.variants.add(t);
        Profile cliente = str(o, "clienteId") == null ? null : findClienteById(str(o, "clienteId"));
        if (cliente != null && !cliente.tags.contains(t)) cliente.tags.add(t);
        Category2 empleado = str(o, "empleadoId") == null ? null : findEmpleadoById(str(o, "empleadoId"));
        if (empleado != null && !empleado.items.contains(t)) empleado.items.add(t);
    }

    /** The catalogue that the receivable tickets refer to, then the tickets are linked to it. */
    public void importAll(JSONArray articulos, JSONArray formasPago, JSONArray canales, JSONArray estadosTicket,
                          JSONArray clientes, JSONArray empleados) throws JSONException {
        for (int i = 0; articulos != null && i < articulos.length(); i++) {
            final JSONObject a = articulos.getJSONObject(i);
            write(() -> importArticulo(a));
        }
        if (formasPago != null) importFormasPago(formasPago);
        if (canales != null) importCanales(canales);
        seedEstadosTicket();
        if (clientes != null) importClientes(clientes);
        if (empleados != null) importEmpleados(empleados);
    }

    public void importEstadosPedido(JSONArray estados) throws JSONException {
        for (int i = 0; i < estados.length(); i++) {
            final JSONObject o = estados.getJSONObject(i);
            write(() -> {
                Section s = upsert(Section.class, "llave", o.optString("llave"), () -> { Section n = new Section(); n.description = o.optString("llave"); return n; });
                s.description = o.optString("llave");
                s.name = o.optString("nombre");
            });
        }
    }

    /** Online orders; a new order opens its ticket on the orders channel. */
    public void importPedidos(JSONArray pedidos) throws JSONException {
        for (int i = 0; i < pedidos.length(); i++) {
            final JSONObject o = pedidos.getJSONObject(i);
            write(() -> {
                Reminder p = upsert(Reminder.class, "pedidoId", o.optString("pedidoId"), () -> { Reminder n = new Reminder(); n.id = o.optString("pedidoId"); return n; });
                p.id = o.optString("pedidoId");
                p.first = str(o, "direccion");
                p.second = str(o, "telefono");
                p.note = str(o, "motivoCancelacion");
                if (date(o, "estampa") != null) p.createdAt = date(o, "estampa");
                p.archived = true;
                Section estado = findEstadoPedido(o.optString("estadoPedidoLlave"));
                if (estado != null && p.getFirstItem() != estado) {
                    if (p.getFirstItem() != null) p.getFirstItem().entries.remove(p);
                    estado.entries.add(p);
                }
                JSONObject ticket = o.optJSONObject("ticket");
                if (ticket != null && findVentaByPedidoId(p.id) == null) {
                    Category canal = findPedidosCanal();
                    Session t = new Session();
                    t.uuid = ticket.optString("folio", t.uuid);
                    t = realm.copyToRealm(t);
                    t.location = p;
                    t.archived = true;
                    t.priority = ticket.optInt("ficha");
                    t.budget = ticket.optDouble("costoEnvio", 0);
                    Tag abierto = findEstadoTicket(ESTADO_ABIERTO);
                    if (abierto != null) abierto.members.add(t);
                    if (canal != null) canal.items.add(t);
                    linkClienteFormaPago(t, ticket);
                    JSONArray ventas = ticket.optJSONArray("ventas");
                    for (int j = 0; ventas != null && j < ventas.length(); j++) {
                        JSONObject v = ventas.optJSONObject(j);
                        Order a = findArticuloById(v.optLong("articuloId"));
                        Project l = realm.copyToRealm(new Project());
                        fillLine(l, a, v.optDouble("cantidad", 1), v.optDouble("importe", 0), str(v, "instrucciones"), null, 0);
                        t.projects.add(l);
                        if (a != null) a.tags.add(l);
                        toPrintPoints(l, a);
                    }
                    recalc(t);
                    t.notified = true;
                }
            });
        }
    }

    /** Branch figures of the business report. */
    public void importImpuestos(JSONArray sucursales) throws JSONException {
        for (int i = 0; i < sucursales.length(); i++) {
            final JSONObject o = sucursales.getJSONObject(i);
            write(() -> {
                Order2 s = upsert(Order2.class, "id", o.optLong("id"), () -> { Order2 n = new Order2(); n.code = o.optLong("id"); return n; });
                s.code = o.optLong("id");
                s.label = o.optString("nombre");
                s.weight = o.optDouble("facturacion", 0);
                s.height = o.optDouble("facturacionIva", 0);
                s.rank = o.optLong("tickets");
                s.count = o.optLong("articulos");
            });
        }
    }
}
