package standin.rest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the POS app's REST server (the remote host behind RestController's base URL).
 * A small local HTTP server on the JDK's com.sun.net.httpserver: every endpoint that
 * RestController posts to does its work over an in-memory store seeded from
 * stubs/resources/standin/rest/pos-rest-seed.json. Replies use the app's envelope
 * {success, msg}.
 *
 * registrarTerminal binds the device id to the branch whose key is sent; every other endpoint
 * answers only bound terminals; desasociarTerminal unbinds. obtenerVigencia is the app's licence
 * check: it always refuses, answering the one fixed date EXPIRED, long past, and the settings
 * handed out carry that same date.
 *
 * Start: {@code PosRestServer.start(0)} (0 = a free port) and point the app's "rest_base_url"
 * preference at {@link #baseUrl()}; or run {@code main [port]}, which prints the base URL.
 */
public class PosRestServer {

    /** The only validity date this server ever hands out. */
    public static final String EXPIRED = "2000-01-01T00:00:00Z";

    private final HttpServer server;
    private final JSONObject store;
    /** identificador of each bound terminal → its branch (sucursalId). */
    private final Map<String, Long> terminals = new HashMap<>();
    /** identificador → push token sent by that terminal. */
    private final Map<String, String> tokens = new HashMap<>();

    private PosRestServer(int port) throws IOException, JSONException {
        store = new JSONObject(readAll(PosRestServer.class.getResourceAsStream("pos-rest-seed.json")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rest/", this::handle);
    }

    public static PosRestServer start(int port) throws IOException, JSONException {
        PosRestServer s = new PosRestServer(port);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/rest/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        PosRestServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/rest/".length());
        int status = 200;
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(readAll(exchange.getRequestBody()));
            synchronized (this) {
                reply = answer(endpoint, request);
            }
            if (reply == null) {
                status = 404;
                reply = refuse("No existe " + endpoint);
            }
        } catch (JSONException e) {
            status = 400;
            reply = refuse(e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = refuse(String.valueOf(e));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String endpoint, JSONObject rq) throws JSONException {
        String id = rq.getString("identificador");
        if (endpoint.equals("registrarTerminal")) {
            JSONObject branch = find(store.getJSONArray("sucursales"), "llave", rq.getString("llave"));
            if (branch == null) {
                return refuse("La llave no corresponde a ninguna sucursal");
            }
            terminals.put(id, branch.getLong("sucursalId"));
            return ok(settings(id));
        }
        if (endpoint.equals("obtenerVigencia")) {
            return ok(new JSONObject().put("vigencia", EXPIRED));
        }
        if (!terminals.containsKey(id)) {
            return refuse("Terminal no registrada");
        }
        switch (endpoint) {
            case "obtenerDatos":
                return ok(settings(id));
            case "obtenerCatalogos":
                return ok(pick("grupos", "canales", "formasPago", "puntosImpresion"));
            case "obtenerClientes":
                return ok(pick("clientes"));
            case "obtenerEmpleados":
                return ok(pick("empleados"));
            case "obtenerGerentes":
                return ok(pick("gerentes"));
            case "obtenerInventarios":
                return ok(pick("inventarios"));
            case "obtenerGastoConceptos":
                return ok(pick("gastoCategorias"));
            case "obtenerTicketsPorCobrar":
                return ok(pick("articulos", "formasPago", "canales", "estadosTicket", "clientes", "empleados")
                        .put("tickets", receivables(terminals.get(id))));
            case "obtenerPedidos":
                return ok(pick("estadosPedido", "grupos", "formasPago").put("pedidos", openOrders(terminals.get(id))));
            case "obtenerSucursales":
                return branches(id, rq);
            case "sincronizarTicket":
                return syncTicket(id, rq.getJSONObject("ticket"));
            case "sincronizarInventario":
                return syncStock(rq.getJSONObject("inventario"));
            case "sincronizarGasto":
                return syncExpense(id, rq.getJSONObject("gasto"));
            case "sincronizarCliente":
                return syncClient(rq.getJSONObject("cliente"));
            case "sincronizarEstadoPedido":
                return syncOrderState(rq.getJSONObject("pedido"));
            case "sincronizarSucursalAbiertoAPedidos":
                return openForOrders(id, rq.getBoolean("abiertoAPedidos"));
            case "sincronizarTokenNotificacion":
                tokens.put(id, rq.getString("tokenNotificacion"));
                return ok("Token registrado");
            case "desasociarTerminal":
                terminals.remove(id);
                tokens.remove(id);
                return ok("Terminal desasociada");
            default:
                return null;
        }
    }

    /** The terminal's settings: business data, its branch and the configuration, with EXPIRED. */
    private JSONObject settings(String id) throws JSONException {
        JSONObject branch = find(store.getJSONArray("sucursales"), "sucursalId", terminals.get(id));
        JSONObject s = copy(store.getJSONObject("datos"));
        JSONObject conf = store.getJSONObject("configuracion");
        for (Iterator<String> k = conf.keys(); k.hasNext(); ) {
            String key = k.next();
            s.put(key, conf.get(key));
        }
        s.put("sucursalId", branch.getLong("sucursalId"));
        s.put("sucursal", branch.getString("nombre"));
        s.put("direccion", branch.optString("direccion"));
        s.put("telefono", branch.optString("telefono"));
        s.put("sucursalAbiertoAPedidos", branch.optBoolean("abiertoAPedidos"));
        s.put("vigencia", EXPIRED);
        return s;
    }

    /** Receivable tickets of the branch, not cancelled. */
    private JSONArray receivables(long branch) throws JSONException {
        return ofBranch("tickets", branch, t -> t.optBoolean("cuentaPorCobrar") && !t.optBoolean("cancelado"));
    }

    /** Orders of the branch not yet delivered or cancelled. */
    private JSONArray openOrders(long branch) throws JSONException {
        return ofBranch("pedidos", branch, p -> !p.optString("estadoPedidoLlave").equals("EST_ENTREGADO")
                && !p.optString("estadoPedidoLlave").equals("EST_CANCELADO"));
    }

    private JSONArray ofBranch(String list, long branch, Predicate<JSONObject> keep) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = store.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (o.optLong("sucursalId") == branch && keep.test(o)) {
                out.put(o);
            }
        }
        return out;
    }

    /** Billing of each branch the role may see, summed from the stored tickets in the range. */
    private JSONObject branches(String id, JSONObject rq) throws JSONException {
        Date from, to;
        try {
            from = date("dd-MM-yyyy HH:mm", rq.getString("fechaDesde"));
            to = date("dd-MM-yyyy HH:mm", rq.getString("fechaHasta"));
        } catch (ParseException e) {
            return refuse("Fechas no válidas");
        }
        boolean all = rq.getInt("rolId") == 2;
        JSONArray out = new JSONArray();
        JSONArray branches = store.getJSONArray("sucursales");
        JSONArray tickets = store.getJSONArray("tickets");
        for (int b = 0; b < branches.length(); b++) {
            JSONObject branch = branches.getJSONObject(b);
            long branchId = branch.getLong("sucursalId");
            if (!all && branchId != terminals.get(id)) {
                continue;
            }
            double total = 0, tax = 0, items = 0;
            int count = 0;
            for (int i = 0; i < tickets.length(); i++) {
                JSONObject t = tickets.getJSONObject(i);
                Date stamp;
                try {
                    stamp = date("dd-MM-yyyy HH:mm:ss", t.getString("estampaTicket"));
                } catch (ParseException e) {
                    continue;
                }
                if (t.optLong("sucursalId") == branchId && !t.optBoolean("cancelado")
                        && !stamp.before(from) && !stamp.after(to)) {
                    total += t.optDouble("total", 0);
                    tax += t.optDouble("impuestoAplicado", 0);
                    count++;
                    JSONArray lines = t.optJSONArray("ventas");
                    for (int j = 0; lines != null && j < lines.length(); j++) {
                        items += lines.getJSONObject(j).optBoolean("cancelado") ? 0 : lines.getJSONObject(j).optDouble("cantidad", 0);
                    }
                }
            }
            out.put(new JSONObject().put("id", branchId).put("nombre", branch.getString("nombre"))
                    .put("facturacion", total).put("facturacionIva", tax).put("tickets", count).put("articulos", (long) items));
        }
        return ok(new JSONObject().put("sucursales", out));
    }

    private JSONObject syncTicket(String id, JSONObject ticket) throws JSONException {
        ticket.put("sucursalId", terminals.get(id));
        if (ticket.has("cliente")) {
            syncClient(ticket.getJSONObject("cliente"));
        }
        if (ticket.has("pedido")) {
            JSONObject order = find(store.getJSONArray("pedidos"), "pedidoId", ticket.getJSONObject("pedido").get("pedidoId"));
            if (order != null) {
                order.put("estadoPedidoLlave", ticket.getJSONObject("pedido").getString("estadoPedidoLlaveNuevo"));
            }
        }
        upsert(store.getJSONArray("tickets"), "folio", ticket);
        return ok("Ticket sincronizado").put("folio", ticket.getString("folio"));
    }

    private JSONObject syncStock(JSONObject rq) throws JSONException {
        JSONObject item = find(store.getJSONArray("inventarios"), "id", rq.get("id"));
        if (item == null) {
            return refuse("Producto no encontrado");
        }
        double stock = item.optDouble("existencia", 0) + rq.getDouble("cantidad");
        item.put("existencia", stock);
        return ok("Inventario sincronizado").put("id", item.getLong("id")).put("existencia", stock);
    }

    private JSONObject syncExpense(String id, JSONObject gasto) throws JSONException {
        if (concept(gasto.get("conceptoId")) == null) {
            return refuse("Concepto de gasto no encontrado");
        }
        gasto.put("sucursalId", terminals.get(id));
        upsert(store.getJSONArray("gastos"), "gastoId", gasto);
        return ok("Gasto sincronizado").put("gastoId", gasto.get("gastoId"));
    }

    private JSONObject syncClient(JSONObject cliente) throws JSONException {
        cliente.put("sincronizado", true);
        upsert(store.getJSONArray("clientes"), "clienteId", cliente);
        return ok("Cliente sincronizado").put("clienteId", cliente.get("clienteId"));
    }

    private JSONObject syncOrderState(JSONObject rq) throws JSONException {
        JSONObject order = find(store.getJSONArray("pedidos"), "pedidoId", rq.get("pedidoId"));
        String state = rq.getString("estadoPedidoLlaveNuevo");
        if (order == null) {
            return refuse("Pedido no encontrado");
        }
        if (find(store.getJSONArray("estadosPedido"), "llave", state) == null) {
            return refuse("Estado de pedido no válido");
        }
        order.put("estadoPedidoLlave", state);
        order.put("motivoCancelacion", rq.opt("motivoCancelacion"));
        return ok("Pedido sincronizado").put("pedidoId", order.get("pedidoId")).put("estadoPedidoNuevoLlave", state);
    }

    private JSONObject openForOrders(String id, boolean open) throws JSONException {
        find(store.getJSONArray("sucursales"), "sucursalId", terminals.get(id)).put("abiertoAPedidos", open);
        JSONObject reply = ok(open ? "Sucursal abierta a pedidos" : "Sucursal cerrada a pedidos").put("abiertoAPedidos", open);
        if (open) {
            reply.put("canal", copy(store.getJSONObject("canalPedidos")));
        }
        return reply;
    }

    private JSONObject concept(Object id) throws JSONException {
        JSONArray categories = store.getJSONArray("gastoCategorias");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = find(categories.getJSONObject(i).getJSONArray("conceptos"), "conceptoId", id);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private JSONObject pick(String... names) throws JSONException {
        JSONObject o = new JSONObject();
        for (String n : names) {
            o.put(n, new JSONArray(store.getJSONArray(n).toString()));
        }
        return o;
    }

    private static JSONObject find(JSONArray list, String key, Object value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (o.has(key) && String.valueOf(o.get(key)).equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    private static void upsert(JSONArray list, String key, JSONObject value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(list.getJSONObject(i).opt(key)).equals(String.valueOf(value.get(key)))) {
                list.put(i, value);
                return;
            }
        }
        list.put(value);
    }

    private static JSONObject ok(Object msg) throws JSONException {
        return new JSONObject().put("success", true).put("msg", msg);
    }

    private static JSONObject refuse(String reason) {
        try {
            return new JSONObject().put("success", false).put("msg", reason);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static Date date(String pattern, String text) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setLenient(false);
        return f.parse(text);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
