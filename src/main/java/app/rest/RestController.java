/*
 * Moves sales, inventory, expense, client, order and terminal data between the local Realm store
 * and a REST backend using Volley. Download methods post the terminal identifier to an endpoint,
 * then hand the JSON reply to a matching handle* method, which imports the rows through
 * PosRepository and sometimes deletes old ones first. Upload methods walk the locally pending
 * records, build one JSON body per record and post each one separately. The matching send*
 * listener then marks the local record as confirmed. Every request passes through enqueue, which
 * tags it, sets a retry policy and adds it to the shared queue. Results reach the caller only
 * through the SyncCallback it supplies: onStart before sending, onProgress with the same numeric
 * id when done, and showMessage or onNetworkError otherwise.
 */
package app.rest;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.telrirex.vendeya.R;

import app.common.AppUtils;
import app.common.MessageLabels;
import app.adapters.PosRepository;

import app.model.Account2;
import app.model.Cart;
import app.model.Category;
import app.model.Invoice;
import app.model.Profile;
import app.model.Project;
import app.model.Reminder;
import app.model.Session;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every endpoint. The public get*, sync*, registerTerminal and
 * unassociateTerminal methods only build and queue a request and then return at once. All results
 * arrive later through the Volley listeners created inside each method. The upload paths share the
 * cancelled and pendingCount fields, so two batches started on the same instance before the first
 * one ends would use the same counter and flag.
 */
public class RestController {

    /**
     * Repository used by every handler and send listener: the sync loops read pending records from
     * it, and the listeners write downloaded or server-confirmed data back through it. The
     * constructor creates a new instance for each controller.
     */
    PosRepository store;

    /**
     * Source of the Volley request queue. It is read once in the constructor and again by enqueue
     * whenever requestQueue is null.
     */
    private NetworkManager network;
    /**
     * Used to resolve the string resources behind every callback message and, in the constructor,
     * to read the default shared preferences.
     */
    private Context context;
    /**
     * Endpoint prefix. Each method appends an endpoint name such as "obtenerDatos" directly, with
     * no separator, so the stored value must already end with whatever separator the server path
     * needs.
     */
    private String baseUrl;

    /**
     * Queue that every request is added to. If it is null when a request is queued, enqueue
     * fetches it again from network.
     */
    protected RequestQueue requestQueue;

    /**
     * Abort flag for upload batches. Every sync* method, syncToken, syncBranchOpenState and
     * unassociateTerminal reset it to false. The error listeners of the send and sync requests set
     * it to true. Only the first failure of a batch reaches onNetworkError, because the check runs
     * before the flag is raised; later failures stay silent. The upload loops stop at the next
     * record once they see the flag.
     */
    boolean cancelled = false;

    /**
     * Number of upload responses still expected in the current batch. A sync loop resets it to 0
     * and adds one for each record it queues. Each success listener subtracts one, and the
     * listener that brings it back to 0 reports the batch as finished. Example: three expenses
     * queued give 3; whichever response arrives third lowers it to 0 and fires onProgress. The
     * error listeners leave it unchanged.
     */
    int pendingCount = 0;

    public RestController(Context context) {
        this.context = context;
        // The "rest_base_url" preference wins when it is set; otherwise the bundled rest_base_url
        // string resource is used. The value is read only here, so a changed preference affects
        // only controllers built afterwards.
        baseUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("rest_base_url", context.getString(R.string.rest_base_url));
        store = new PosRepository();
        network = NetworkManager.getInstance(context);
        // The queue comes from the shared NetworkManager instance, so requests from every
        // controller built on the same context end up in the queue it hands out.
        requestQueue = network.getRequestQueue();
    }

    /**
     * Downloads the terminal's settings. Posts {"identificador": ...} to obtenerDatos and passes
     * the reply to handleData. The onStart id 3 matches the id that handleData reports on success,
     * which lets the callback pair the start with the completion.
     */
    public void getData(String identificador, final SyncCallback callback) {
        String url = baseUrl + "obtenerDatos";

        // A JSONException from put is only printed, and the request is still built from whatever
        // keys were added.
        JSONObject object = new JSONObject();
        try {
            object.put("identificador", identificador);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The number 1 is Volley's Request.Method.POST. The JSONObject becomes the request body,
        // and the reply is parsed into a JSONObject before onResponse runs.
        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleData(response, callback);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Download requests forward every network or HTTP failure directly and
                        // ignore the cancelled flag, unlike the upload requests.
                        callback.onNetworkError(error);
                    }
                });

        // onStart is called before enqueue, so the callback hears about the work before any
        // listener of this request can fire.
        callback.onStart(3, context.getString(R.string.restcontroller_descargando_datos_label));
        enqueue(request);

    }

    /**
     * Posts the identifier, the terminal name and platform details to obtenerVigencia.
     * handleVigencia parses the returned vigencia and stores it with setExpirationDate, then
     * reports under id 17 on both success and failure.
     */
    public void getVigencia(final String identificador,  final String nombre, final SyncCallback callback) {
        String url = baseUrl + "obtenerVigencia";

        JSONObject object = new JSONObject();
        try {
            object.put("identificador", identificador);
            object.put("nombre", nombre);
            object.put("sistemaNombre", "Android");
            // Build.VERSION.RELEASE is the Android release string; concatenating it with an empty
            // string only forces a String value.
            object.put("sistemaVersion", ""+ Build.VERSION.RELEASE);
            // A fixed literal in code. registerTerminal sends the same literal, so both places
            // must be changed together.
            object.put("appVersion", "4.5.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleVigencia(response, callback);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onNetworkError(error);
                    }
                });

        callback.onStart(17, context.getString(R.string.restcontroller_descargando_vigencia_label));
        enqueue(request);

    }

    /**
     * Uploads locally pending sales, one POST to sincronizarTicket per ticket. If
     * findVentasPendientes returns null or an empty list, the method returns without any callback,
     * so the caller gets neither onStart nor a message. When pending tickets exist but none passes
     * the time filter, only the wait message is shown. Otherwise onStart(4) is called, each ticket
     * is stamped, counted and sent, and sendTicket's listener reports completion when pendingCount
     * returns to 0.
     */
    public void syncTicket(final String identificador,  final SyncCallback callback) {

        RealmResults<Session> tickets = store.findVentasPendientes();
        final JSONObject object = new JSONObject();
        // The flag is cleared before the loop, so an abort left over from an earlier batch does
        // not block this one.
        cancelled = false;
        if (tickets != null && tickets.size() > 0) {
            // Sólo los registros cuya última sincronización ya quedó atrás
            RealmResults<Session> _tickets = tickets.where().lessThan("ultimaSincronizacion", AppUtils.now()).findAll();
            if (_tickets.size() == 0) {
                callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_espera_label));
                return;
            }

            callback.onStart(4, context.getResources().getString(R.string.sincronizar_sincronizando_label));
            // The counter is reset only once there are records to send; an early return leaves it
            // as it was.
            pendingCount = 0;
            for (Session o : _tickets) {
                // Checked before each ticket. Once it is set, the loop ends with the error message
                // and the remaining tickets stay pending.
                if (cancelled) {
                    callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                    return;
                }

                // Builds the ticket body. Each key is part of the wire format sent to
                // sincronizarTicket, and the value comes from the Session getter on the same line.
                // With Android's org.json, passing a null object to put removes or omits that key
                // instead of sending JSON null.
                try {
                    JSONObject ticket = new JSONObject();
                    ticket.put("ficha", o.getPriority());
                    ticket.put("folio", o.getUuid());
                    ticket.put("subtotal", o.getPlannedHours());
                    ticket.put("impuestoPorcentaje", o.getOrder());
                    ticket.put("impuestoAplicado", o.getSpentHours());
                    ticket.put("descuentoAplicado", o.getAdjustedHours());
                    ticket.put("efectivo", o.getTargetHours());
                    ticket.put("total", o.getCompletedHours());
                    ticket.put("nota", o.getNote());
                    // The stamp is formatted with seconds, as day-month-year
                    // hours:minutes:seconds, in the device's default time zone.
                    ticket.put("estampaTicket", android.text.format.DateFormat.format("dd-MM-yyyy HH:mm:ss", o.getFecha()));
                    ticket.put("cancelado", o.getBillable());
                    ticket.put("afectarInventario", o.getShared());
                    // getFirstLabel and getFirstTag are dereferenced without a null check, so
                    // every pending ticket is expected to carry both.
                    ticket.put("formaPagoId", o.getFirstLabel().getId());
                    ticket.put("canalId", o.getFirstTag().getId());
                    ticket.put("cuentaPorCobrar", o.getLocked());
                    ticket.put("costoEnvio", o.getBudget());
                    ticket.put("impreso", o.getRevision());

                    // The transaction id, commission amount and commission flag are sent only when
                    // a payment reference exists; otherwise the three keys are absent.
                    if (o.getPaymentReference() != null) {
                        ticket.put("transaccionId", o.getPaymentReference());
                        ticket.put("montoComisionFormaPago", o.getRate());
                        ticket.put("cobrarComisionCliente", o.getFlagged());
                    }

                    // An attached client is sent twice: as clienteId on the ticket, and as a
                    // nested cliente object with the same fields that syncClient sends, except the
                    // synced flag.
                    if (o.getFirstComment() != null) {
                        Profile cliente = o.getFirstComment();
                        ticket.put("clienteId", cliente.getId());

                        JSONObject clienteSync = new JSONObject();
                        clienteSync.put("clienteId", cliente.getId());
                        clienteSync.put("codigo", cliente.getCode());
                        clienteSync.put("nombre", cliente.getName());
                        clienteSync.put("direccion", cliente.getAddress());
                        clienteSync.put("telefono", cliente.getPhone());
                        clienteSync.put("email", cliente.getEmail());
                        clienteSync.put("descripcion", cliente.getDescription());
                        clienteSync.put("opcional", cliente.getOptional());

                        ticket.put("cliente", clienteSync);
                    }

                    if (o.getFirstAttachment() != null) {
                        ticket.put("empleadoId", o.getFirstAttachment().getId());
                    }

                    // The related order is embedded only while its synced flag is false. Once
                    // sendTicket's success path marks it synced, later uploads of tickets that
                    // point to it leave out the pedido block. Its getFirstItem is dereferenced
                    // without a check.
                    if (o.getLocation() != null && !o.getLocation().isSynced()) {
                        JSONObject clienteSync = new JSONObject();
                        clienteSync.put("pedidoId", o.getLocation().getId());
                        clienteSync.put("motivoCancelacion", o.getLocation().getCancelReason());
                        clienteSync.put("sincronizado", o.getLocation().isSynced());
                        clienteSync.put("estadoPedidoLlaveNuevo", o.getLocation().getFirstItem().getCode());
                        ticket.put("pedido", clienteSync);
                    }

                    // Line items become one JSON object per Project. Each carries its complements
                    // as an array of {"id": ...}; an empty task list gives an empty array, not a
                    // missing key.
                    JSONArray ventas = new JSONArray();
                    for (Project p : o.getProjects()) {

                        JSONObject ventaSync = new JSONObject();
                        ventaSync.put("folio", p.getUuid());
                        ventaSync.put("precioVenta", p.getUnitCost());
                        ventaSync.put("cantidad", p.getMarginRate());
                        ventaSync.put("importe", p.getSpentAmount());
                        ventaSync.put("importePrecioRegistrado", p.getTotalAmount());
                        ventaSync.put("cancelado", p.getHidden());
                        // getFirstMilestone is dereferenced without a check, so every line item is
                        // expected to reference an article.
                        ventaSync.put("articuloId", p.getFirstMilestone().getId());

                        JSONArray complementos = new JSONArray();
                        for (Cart c : p.getTasks()) {
                            JSONObject complemento = new JSONObject();
                            complemento.put("id", c.getId());
                            complementos.put(complemento);
                        }

                        ventaSync.put("complementos", complementos);
                        ventas.put(ventaSync);
                    }

                    ticket.put("ventas", ventas);

                    // The same outer object is reused for every ticket, and these two puts
                    // overwrite the previous ticket's keys. Queued requests are not affected,
                    // because Volley's JsonObjectRequest turns its body into a string when it is
                    // constructed.
                    object.put("identificador", identificador);
                    object.put("ticket", ticket);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                    continue;
                }

                try {

                    // The order is stamp, then count, then send. pendingCount rises before the
                    // request is queued, so the counter is already ahead when any response
                    // arrives. If setVentaFecha throws, the ticket is neither counted nor sent.
                    store.setVentaFecha(o);
                    pendingCount++;
                    sendTicket(object, callback);

                } catch (Exception ex) {
                    callback.setBusy(false);
                    callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                }

            }

        }
    }

    /**
     * Uploads unsynced product quantities, one POST to sincronizarInventario per product, each
     * carrying only its id and cantidad. The empty-list, time-filter, cancel and counter rules are
     * the same as in syncTicket. sendInventory's listener writes back the server's stock figure
     * and reports completion under id 4.
     */
    public void syncInventory(final String identificador,  final SyncCallback callback) {

        RealmResults<Invoice> inventarios = store.findUnsyncedProductos();
        final JSONObject object = new JSONObject();
        cancelled = false;
        if (inventarios != null && inventarios.size() > 0) {
            // Sólo los registros cuya última sincronización ya quedó atrás
            RealmResults<Invoice> _inventarios = inventarios.where().lessThan("ultimaSincronizacion", AppUtils.now()).findAll();
            if (_inventarios.size() == 0) {
                callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_espera_label));
                return;
            }

            callback.onStart(4, context.getResources().getString(R.string.sincronizar_sincronizando_inventario_label));

            pendingCount = 0;
            for (Invoice o : _inventarios) {
                if (cancelled) {
                    callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                    return;
                }

                try {
                    JSONObject ticket = new JSONObject();
                    ticket.put("id", o.getId());
                    ticket.put("cantidad", o.getQuantity());

                    object.put("identificador", identificador);
                    object.put("inventario", ticket);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                }

                try {

                    // The product is stamped, then counted, then sent. The response listener finds
                    // it again by the id the server echoes back.
                    store.setProductoFecha(o);
                    pendingCount++;
                    sendInventory(object, callback);

                } catch (Exception ex) {
                    callback.setBusy(false);
                    callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                }

            }

        }
    }

    /**
     * Uploads pending expenses, one POST to sincronizarGasto per expense, with id, date, amount,
     * description and concept id. The empty-list, time-filter, cancel and counter rules are the
     * same as in syncTicket. sendExpense activates each expense the server accepts and reports
     * completion under id 4.
     */
    public void syncExpense(final String identificador,  final SyncCallback callback) {

        RealmResults<Account2> gastos = store.findGastosPendientes();
        final JSONObject object = new JSONObject();
        cancelled = false;
        if (gastos != null && gastos.size() > 0) {
            // Sólo los registros cuya última sincronización ya quedó atrás
            RealmResults<Account2> _gastos = gastos.where().lessThan("ultimaSincronizacion", AppUtils.now()).findAll();
            if (_gastos.size() == 0) {
                callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_espera_label));
                return;
            }

            callback.onStart(4, context.getResources().getString(R.string.sincronizar_sincronizando_gasto_label));

            pendingCount = 0;
            for (Account2 o : _gastos) {
                if (cancelled) {
                    callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                    return;
                }

                try {
                    JSONObject gasto = new JSONObject();
                    gasto.put("gastoId", o.getId());
                    // Same date pattern as the ticket stamp, seconds included, in the device's
                    // default time zone.
                    gasto.put("fecha", android.text.format.DateFormat.format("dd-MM-yyyy HH:mm:ss", o.getDate()));
                    gasto.put("monto", o.getAmount());
                    gasto.put("descripcion", o.getDescription());
                    // getFirstItem supplies the concept and is dereferenced without a check, so
                    // each pending expense is expected to have one.
                    gasto.put("conceptoId", o.getFirstItem().getId());

                    object.put("identificador", identificador);
                    object.put("gasto", gasto);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                }

                try {

                    // Stamp, count, send: the same order as the other upload loops, so
                    // pendingCount is raised before the request can complete.
                    store.setGastoFecha(o);
                    pendingCount++;
                    sendExpense(object, callback);

                } catch (Exception ex) {
                    callback.setBusy(false);
                    callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                }

            }

        }
    }

    /**
     * Uploads unsynced clients, one POST to sincronizarCliente per client. The body carries the
     * same fields as the client embedded in a ticket, plus the synced flag. The empty-list,
     * time-filter, cancel and counter rules are the same as in syncTicket. sendClient marks each
     * accepted client synced and reports completion under id 4.
     */
    public void syncClient(final String identificador,  final SyncCallback callback) {

        RealmResults<Profile> clientes = store.findUnsyncedClientes();
        final JSONObject object = new JSONObject();
        cancelled = false;
        if (clientes != null && clientes.size() > 0) {
            // Sólo los registros cuya última sincronización ya quedó atrás
            RealmResults<Profile> _clientes = clientes.where().lessThan("ultimaSincronizacion", AppUtils.now()).findAll();
            if (_clientes.size() == 0) {
                callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_espera_label));
                return;
            }

            callback.onStart(4, context.getResources().getString(R.string.sincronizar_sincronizando_cliente_label));

            pendingCount = 0;
            for (Profile o : _clientes) {
                if (cancelled) {
                    callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                    return;
                }

                try {
                    JSONObject cliente = new JSONObject();
                    cliente.put("clienteId", o.getId());
                    cliente.put("codigo", o.getCode());
                    cliente.put("nombre", o.getName());
                    cliente.put("direccion", o.getAddress());
                    cliente.put("telefono", o.getPhone());
                    cliente.put("email", o.getEmail());
                    cliente.put("descripcion", o.getDescription());
                    cliente.put("opcional", o.getOptional());
                    cliente.put("sincronizado", o.isSynced());

                    object.put("identificador", identificador);
                    object.put("cliente", cliente);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                }

                try {

                    // setClienteFecha runs before the request is queued. If it throws, the client
                    // is neither counted nor sent.
                    store.setClienteFecha(o);
                    pendingCount++;
                    sendClient(object, callback);

                } catch (Exception ex) {
                    callback.setBusy(false);
                    callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                }

            }

        }
    }

    /**
     * Uploads unsynced order status changes, one POST to sincronizarEstadoPedido per order, with
     * the id, cancel reason and the new state's code. onStart is called with id 4, while
     * sendOrderStatus reports completion with id 14, so a callback that pairs ids must expect
     * both. Otherwise the rules match syncTicket.
     */
    public void syncOrderStatus(final String identificador,  final SyncCallback callback) {

        RealmResults<Reminder> pedidos = store.findUnsyncedPedidos();
        final JSONObject object = new JSONObject();
        cancelled = false;
        if (pedidos != null && pedidos.size() > 0) {
            // Sólo los registros cuya última sincronización ya quedó atrás
            RealmResults<Reminder> _pedidos = pedidos.where().lessThan("ultimaSincronizacion", AppUtils.now()).findAll();
            if (_pedidos.size() == 0) {
                callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_espera_label));
                return;
            }

            callback.onStart(4, context.getResources().getString(R.string.sincronizar_sincronizando_estado_pedido_label));
            pendingCount = 0;
            for (Reminder o : _pedidos) {
                if (cancelled) {
                    callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                    return;
                }

                try {
                    JSONObject pedido = new JSONObject();
                    pedido.put("pedidoId", o.getId());
                    pedido.put("motivoCancelacion", o.getCancelReason());
                    // getFirstItem holds the order's new state; its code is sent under
                    // estadoPedidoLlaveNuevo and is dereferenced without a check.
                    pedido.put("estadoPedidoLlaveNuevo", o.getFirstItem().getCode());

                    object.put("identificador", identificador);
                    object.put("pedido", pedido);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                }

                try {

                    // setPedidoTimestamp plays the part that the *Fecha stamping calls play in the
                    // other loops, and it runs before counting and sending.
                    store.setPedidoTimestamp(o);
                    pendingCount++;
                    sendOrderStatus(object, callback);

                } catch (Exception ex) {
                    callback.setBusy(false);
                    callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                }

            }

        }
    }

    /**
     * Tells the server whether the branch accepts orders, then syncBranchOrders applies the reply
     * to the local channel and configuration. onStart(15) gets the open or close label depending
     * on the flag. The Boolean is unboxed in that choice, so a null argument throws before
     * anything is sent. pendingCount is not used on this path.
     */
    public void syncBranchOpenState(final String identificador,  Boolean pedidoAbierto, final SyncCallback callback) {

        final JSONObject object = new JSONObject();
        cancelled = false;
        callback.onStart(15, pedidoAbierto ? context.getResources().getString(R.string.sincronizar_sincronizando_abrir_sucursal_pedidos_label) : context.getResources().getString(R.string.sincronizar_sincronizando_cerrar_sucursal_pedidos_label));

        try {
            if (!cancelled) {
                object.put("identificador", identificador);
                object.put("abiertoAPedidos", pedidoAbierto);

            } else {
                callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
        }

        // The request goes out even if building the body failed, carrying whatever keys were set.
        syncBranchOrders(object, callback);
    }

    /**
     * Sends the push notification token with the identifier to sincronizarTokenNotificacion.
     * onStart uses id 16, which syncNotificationToken repeats in onProgress only when the server
     * reports success.
     */
    public void syncToken(final String identificador,  String token, final SyncCallback callback) {

        final JSONObject object = new JSONObject();
        cancelled = false;
        callback.onStart(16, context.getResources().getString(R.string.sincronizar_sincronizando_token_notificacion_label));

        try {
            if (!cancelled) {
                object.put("identificador", identificador);
                object.put("tokenNotificacion", token);

            } else {
                callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
        }

        syncNotificationToken(object, callback);
    }

    /**
     * Downloads the employee list from obtenerEmpleados under id 12. handleEmployees replaces
     * every local employee with the reply's empleados array.
     */
    public void getEmployees(String identificador, final SyncCallback callback) {
        String url = baseUrl + "obtenerEmpleados";

        JSONObject object = new JSONObject();
        try {
            object.put("identificador", identificador);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleEmployees(response, callback);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onNetworkError(error);
                    }
                });

        // Download starts other than data, vigencia and registration use the shared loading text
        // from MessageLabels; only the id tells them apart.
        callback.onStart(12, MessageLabels.getInstance().formatLoadingMenu());
        enqueue(request);

    }

    /**
     * Sends one client body and applies the server's verdict. On success the client named by the
     * reply's clienteId is marked synced and the server message is shown. On refusal the error
     * text is shown with the server message appended. Whatever the outcome of the response, the
     * listener checks pendingCount and reports the batch as finished under id 4 when it reaches 0.
     */
    private void sendClient(JSONObject object, final SyncCallback callback) {

        String url = baseUrl + "sincronizarCliente";

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The decrement comes first, before parsing, so even a malformed reply
                            // counts as answered and the catch blocks can still detect the end of
                            // the batch.
                            pendingCount--;

                            // Both success and msg must be present; if either is missing the
                            // listener falls into the JSONException branch.
                            boolean result = response.getBoolean("success");
                            String mensaje = response.getString("msg");
                            if (result) {
                                // The local record is located by the id the server echoes back,
                                // not by the request body. Any failure while finding or marking it
                                // lands in the generic catch with the mark-client error.
                                String id = response.getString("clienteId");

                                Profile o = store.findClienteById(id);
                                store.markClienteSynced(o);

                                // Upload listeners pass true to setBusy after an accepted record
                                // and false after every kind of failure.
                                callback.setBusy(true);
                                callback.showMessage(mensaje);
                            } else {
                                callback.setBusy(false);
                                callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error) + " : " + mensaje);
                            }

                            if (pendingCount == 0) {
                                callback.onProgress(4, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }

                        } catch (JSONException e) {
                            callback.setBusy(false);
                            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                            if (pendingCount == 0) {
                                callback.onProgress(4, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }
                        } catch (Exception ex) {
                            callback.setBusy(false);
                            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_marcar_cliente_sincronizado_error));
                            if (pendingCount == 0) {
                                callback.onProgress(4, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the first failure of a batch reaches onNetworkError. Setting the
                        // flag afterwards also makes the sync loop stop at its next check.
                        if (!cancelled) {
                            callback.onNetworkError(error);
                        }
                        cancelled = true;
                    }
                }
        );

        enqueue(request);
    }

    /**
     * Sends one order status body. On success it marks the order synced and reads the state code
     * the server reports back. Orders now in the EST_CANCELADO state that no local sale references
     * are deleted. Completion is reported under id 14 once pendingCount returns to 0.
     */
    private void sendOrderStatus(JSONObject object, final SyncCallback callback) {

        String url = baseUrl + "sincronizarEstadoPedido";

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            pendingCount--;

                            boolean result = response.getBoolean("success");
                            String mensaje = response.getString("msg");
                            if (result) {
                                String id = response.getString("pedidoId");

                                Reminder o = store.findPedidoById(id);
                                store.markPedidoSynced(o);

                                //IDEA : Elimina pedidos cancelados que no tienen ventas relacionadas.
                                String estado = response.getString("estadoPedidoNuevoLlave");
                                // Example: if the reply's state resolves to a state whose code is
                                // EST_CANCELADO and findVentaByPedidoId finds no sale, the order
                                // is deleted; if a sale exists, the order is kept. An exception in
                                // these repository calls goes to the generic catch.
                                if (store.findEstadoPedido(estado).getCode().equals("EST_CANCELADO")) {
                                    Session v = store.findVentaByPedidoId(o.getId());
                                    if (v == null) {
                                        store.deletePedido(o);
                                    }
                                }

                                callback.setBusy(true);
                                callback.showMessage(mensaje);
                            } else {
                                callback.setBusy(false);
                                // On refusal only "Error : " plus the server message is shown, not
                                // the localized error label that the other send listeners use.
                                callback.showMessage("Error : " + mensaje);
                            }

                            if (pendingCount == 0) {
                                callback.onProgress(14, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }

                        } catch (JSONException e) {
                            callback.setBusy(false);
                            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                            if (pendingCount == 0) {
                                callback.onProgress(14, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }
                        } catch (Exception ex) {
                            callback.setBusy(false);
                            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_marcar_pedido_sincronizado_error));
                            if (pendingCount == 0) {
                                callback.onProgress(14, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!cancelled) {
                            callback.onNetworkError(error);
                        }
                        cancelled = true;
                    }
                }
        );

        enqueue(request);
    }

    /**
     * Sends one expense body. On success the expense named by the reply's gastoId is activated
     * through activateGasto and the server message is shown. Completion is reported under id 4
     * when pendingCount returns to 0, with the same decrement-first order as sendClient.
     */
    private void sendExpense(JSONObject object, final SyncCallback callback) {

        String url = baseUrl + "sincronizarGasto";

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            pendingCount--;

                            boolean result = response.getBoolean("success");
                            String mensaje = response.getString("msg");
                            if (result) {
                                String id = response.getString("gastoId");

                                // The expense is found again by the id in the reply. If the lookup
                                // or activation throws, the mark-expense error is shown.
                                Account2 o = store.findGastoById(id);
                                store.activateGasto(o);

                                callback.setBusy(true);
                                callback.showMessage(mensaje);
                            } else {
                                callback.setBusy(false);
                                callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error) + " : " + mensaje);
                            }

                            if (pendingCount == 0) {
                                callback.onProgress(4, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }

                        } catch (JSONException e) {
                            callback.setBusy(false);
                            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                            if (pendingCount == 0) {
                                callback.onProgress(4, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }
                        } catch (Exception ex) {
                            callback.setBusy(false);
                            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_marcar_gasto_sincronizado_error));
                            if (pendingCount == 0) {
                                callback.onProgress(4, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!cancelled) {
                            callback.onNetworkError(error);
                        }
                        cancelled = true;
                    }
                }
        );

        enqueue(request);
    }

    /**
     * Sends one product quantity. On success the product is reset and then given the server's
     * existencia value through setCantidadMinima, so the server's figure replaces the local one.
     * Completion is reported under id 4 when pendingCount returns to 0.
     */
    private void sendInventory(JSONObject object, final SyncCallback callback) {

        String url = baseUrl + "sincronizarInventario";

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            pendingCount--;

                            boolean result = response.getBoolean("success");
                            String mensaje = response.getString("msg");
                            if (result) {
                                // Products are keyed by a long here, while clients, expenses and
                                // orders use string ids; a missing or non-numeric id raises
                                // JSONException.
                                long id = response.getLong("id");

                                Invoice o = store.findProductoById(id);
                                store.resetProducto(o);
                                // A missing existencia throws after resetProducto has already run,
                                // and the listener ends in the parser-error branch.
                                store.setCantidadMinima(o, response.getDouble("existencia"));

                                callback.setBusy(true);
                                callback.showMessage(mensaje);
                            } else {
                                callback.setBusy(false);
                                callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error) + " : " + mensaje);
                            }

                            if (pendingCount == 0) {
                                callback.onProgress(4, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }

                        } catch (JSONException e) {
                            callback.setBusy(false);
                            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                            if (pendingCount == 0) {
                                callback.onProgress(4, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }
                        } catch (Exception ex) {
                            callback.setBusy(false);
                            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_marcar_inventario_sincronizado_error));
                            if (pendingCount == 0) {
                                callback.onProgress(4, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!cancelled) {
                            callback.onNetworkError(error);
                        }
                        cancelled = true;
                    }
                }
        );

        enqueue(request);
    }

    /**
     * Sends one ticket body. On success the sale named by the reply's folio is activated. Its
     * client and order, which travelled inside the ticket body, are marked synced too if they
     * still were not. No message is shown on success, only setBusy(true). Completion is reported
     * under id 4 when pendingCount returns to 0.
     */
    private void sendTicket(JSONObject object, final SyncCallback callback) {

        String url = baseUrl + "sincronizarTicket";

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            pendingCount--;

                            boolean result = response.getBoolean("success");
                            String mensaje = response.getString("msg");
                            if (result) {
                                String id = response.getString("folio");

                                // The folio in the reply is the one syncTicket sent from getUuid,
                                // so it identifies the same Session.
                                Session o = store.findVentaByFolio(id);
                                store.activateVenta(o);

                                if (o.getFirstComment() != null) {
                                    Profile cliente = o.getFirstComment();
                                    if (!cliente.isSynced()) {
                                        store.markClienteSynced(cliente);
                                    }
                                }

                                if (o.getLocation() != null) {
                                    Reminder pedido = o.getLocation();
                                    if (!pedido.isSynced()) {
                                        store.markPedidoSynced(pedido);
                                    }
                                }

                                callback.setBusy(true);
                            } else {
                                callback.setBusy(false);
                                callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error) + " : " + mensaje);
                            }

                            if (pendingCount == 0) {
                                callback.onProgress(4, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }

                        } catch (JSONException e) {
                            callback.setBusy(false);
                            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                            if (pendingCount == 0) {
                                callback.onProgress(4, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }
                        } catch (Exception ex) {
                            callback.setBusy(false);
                            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_marcar_ticket_sincronizado_error));
                            if (pendingCount == 0) {
                                callback.onProgress(4, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!cancelled) {
                            callback.onNetworkError(error);
                        }
                        cancelled = true;
                    }
                }
        );

        enqueue(request);
    }

    /**
     * Applies the server's answer on accepting orders. When the reply says open, the local orders
     * channel is either imported from the reply's canal object, if none exists yet, or updated
     * from it. The configuration flag is then stored, and onProgress(15) fires only on that
     * success path. Refusals, missing channels and exceptions produce messages without onProgress.
     */
    private void syncBranchOrders(JSONObject object, final SyncCallback callback) {

        String url = baseUrl + "sincronizarSucursalAbiertoAPedidos";

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // No pendingCount handling here, because this path never sends a batch.
                        try {

                            boolean result = response.getBoolean("success");
                            String mensaje = response.getString("msg");

                            if (result) {
                                boolean pedidoAbierto = response.getBoolean("abiertoAPedidos");

                                Category category = null;

                                if (pedidoAbierto) {
                                    category = store.findPedidosCanal();
                                    if (category == null) {
                                        // The channel is imported, then looked up again, because
                                        // the following check needs the stored Category rather
                                        // than the JSON.
                                        JSONObject canal = response.getJSONObject("canal");
                                        store.importCanal(canal);
                                        category = store.findPedidosCanal();
                                    } else {
                                        store.updateCanal(category, response.getJSONObject("canal"));
                                    }
                                }

                                // Worked cases: closed gives flag false, then completion. Open
                                // with the channel found or created gives flag true, then
                                // completion. Open but the channel is still missing after import
                                // gives flag false and the channel-creation error, without
                                // completion.
                                if (!pedidoAbierto || (pedidoAbierto && category != null)) {
                                    store.setConfiguracionFlag(pedidoAbierto);
                                    callback.setBusy(true);
                                    callback.showMessage(mensaje);
                                    callback.onProgress(15, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                                } else {
                                    store.setConfiguracionFlag(false);
                                    callback.setBusy(true);
                                    callback.showMessage(context.getString(R.string.pedido_mensaje_crear_canal_error));
                                }

                            } else {
                                // A refusal from the server also stores false, so the local flag
                                // ends up closed whenever the server does not confirm.
                                store.setConfiguracionFlag(false);
                                callback.setBusy(true);
                                callback.showMessage("Error: " + mensaje);
                            }

                        } catch (JSONException e) {
                            callback.setBusy(false);
                            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                        } catch (Exception ex) {
                            callback.setBusy(false);
                            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_abrir_sucursal_pedidos_sincronizado_error));
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!cancelled) {
                            callback.onNetworkError(error);
                        }
                        cancelled = true;
                    }
                }
        );

        enqueue(request);
    }

    /**
     * Sends the notification token. On success setBusy(false) and onProgress(16) are called. When
     * success is false no callback is made, so the caller sees onStart(16) with nothing after it.
     * Malformed replies and other exceptions show error messages.
     */
    private void syncNotificationToken(JSONObject object, final SyncCallback callback) {

        String url = baseUrl + "sincronizarTokenNotificacion";

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean result = response.getBoolean("success");
                            // msg is read only so that a reply without it fails into the
                            // JSONException branch; the value itself is not used.
                            response.getString("msg");
                            if (result) {
                                callback.setBusy(false);
                                callback.onProgress(16, context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizacion_terminada_label));
                            }
                        } catch (JSONException e) {
                            callback.setBusy(false);
                            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_sincronizando_error));
                        } catch (Exception ex) {
                            callback.setBusy(false);
                            callback.showMessage(context.getString(R.string.restcontroller_sincronizar_mensaje_marcar_cliente_sincronizado_error));
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!cancelled) {
                            callback.onNetworkError(error);
                        }
                        cancelled = true;
                    }
                }
        );

        enqueue(request);
    }

    /**
     * Every request passes through here. A null request is ignored. The tag lets
     * RequestQueue.cancelAll(this) cancel every request this controller queued.
     */
    private void enqueue(Request<?> request) {
        if (request == null)
            return;
        request.setTag(this);

        // Re-fetching covers a queue that was cleared after construction, since the field is
        // protected and can be reassigned.
        if (requestQueue == null)
            requestQueue = network.getRequestQueue();

        // 60 s de espera, hasta 3 reintentos
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 1.0f));
        // With a backoff multiplier of 1.0, Volley's DefaultRetryPolicy adds the current timeout
        // times the multiplier after each timeout. The attempts therefore wait 60, 120, 240 and
        // 480 seconds, so an unreachable server can take about 15 minutes to reach the error
        // listener.
        requestQueue.add(request);
    }

    /**
     * Handles the obtenerDatos reply. success must be true and msg must then be an object, which
     * importSettings consumes before onProgress(3) is called. A refusal shows "Error: " plus msg
     * as a string. A malformed envelope shows the parser error, and an import failure shows the
     * download error; neither calls onProgress.
     */
    private void handleData(JSONObject response, final SyncCallback callback) {
        String mensaje;

        try {
            boolean result = response.getBoolean("success");
            if (result) {
                JSONObject object = response.getJSONObject("msg");

                try {
                    // If importSettings throws, the callback gets only the download-error message
                    // and no onProgress, so the start under id 3 has no matching completion.
                    store.importSettings(object);
                    callback.onProgress(3, context.getString(R.string.restcontroller_obtener_datos_mensaje_descarga_completa_label));
                } catch (Exception ex) {
                    mensaje = context.getString(R.string.restcontroller_obtener_datos_mensaje_descarga_error);
                    callback.showMessage(mensaje);
                }
            } else {
                mensaje = "Error: " + response.getString("msg");
                callback.showMessage(mensaje);
            }
        } catch (JSONException e) {
            callback.showMessage(context.getString(R.string.restcontroller_mensaje_parser_error));
        }
    }

    /**
     * Parses "vigencia" from "msg" as a UTC timestamp and stores it as the expiration date.
     */
    private void handleVigencia(JSONObject response, final SyncCallback callback) {
        // On success the parsed date is stored and id 17 is reported. Unlike the other handlers, a
        // parse failure and a server refusal also go to onProgress(17) carrying an error text, so
        // the callback must handle failure inside onProgress. Only a malformed envelope reaches
        // showMessage.
        String mensaje;

        try {
            boolean result = response.getBoolean("success");
            if (result) {
                JSONObject object = response.getJSONObject("msg");

                try {
                    // The trailing Z is a quoted literal, not an offset pattern. The GMT time zone
                    // makes the parsed fields count as UTC. A value carrying a numeric offset
                    // instead of Z fails to parse and takes the error branch. The formatter is
                    // created per call, since SimpleDateFormat instances are not thread-safe to
                    // share.
                    DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    dfm.setTimeZone(TimeZone.getTimeZone("GMT"));

                    Date vigencia = dfm.parse(object.getString("vigencia"));

                    store.setExpirationDate(vigencia);
                    callback.onProgress(17, context.getString(R.string.restcontroller_obtener_vigencia_mensaje_descarga_completa_label));
                } catch (Exception ex) {
                    mensaje = context.getString(R.string.restcontroller_obtener_vigencia_mensaje_descarga_error);
                    callback.onProgress(17, mensaje);
                }
            } else {
                mensaje = "Error: " + response.getString("msg");
                callback.onProgress(17, mensaje);
            }
        } catch (JSONException e) {
            callback.showMessage(context.getString(R.string.restcontroller_mensaje_parser_error));
        }
    }

    /**
     * Replaces the local employees with the reply's msg.empleados array and then reports id 12.
     */
    private void handleEmployees(JSONObject response, final SyncCallback callback) {
        String mensaje;

        try {
            boolean result = response.getBoolean("success");
            if (result) {
                JSONObject object = response.getJSONObject("msg");
                // The array is extracted before anything is deleted, so a reply without empleados
                // ends in the parser error and leaves the existing employees untouched.
                JSONArray empleados = object.getJSONArray("empleados");

                try {
                    // Delete first, then import, so the local list matches the server's list
                    // exactly instead of merging with old rows.
                    store.deleteEmpleados();
                    store.importEmpleados(empleados);
                    callback.onProgress(12, context.getString(R.string.restcontroller_obtener_empleados_mensaje_descarga_completa_label));
                } catch (Exception ex) {
                    mensaje = context.getString(R.string.restcontroller_obtener_empleados_mensaje_descarga_error);
                    callback.showMessage(mensaje);
                }
            } else {
                mensaje = "Error: " + response.getString("msg");
                callback.showMessage(mensaje);
            }
        } catch (JSONException e) {
            callback.showMessage(context.getString(R.string.restcontroller_mensaje_parser_error));
        }
    }

    /**
     * Downloads clients from obtenerClientes under id 5. handleClients imports the reply's
     * clientes array without deleting existing clients first.
     */
    public void getClients(String identificador, final SyncCallback callback) {
        String url = baseUrl + "obtenerClientes";

        JSONObject object = new JSONObject();
        try {
            object.put("identificador", identificador);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleClients(response, callback);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onNetworkError(error);
                    }
                });

        callback.onStart(5, MessageLabels.getInstance().formatLoadingMenu());
        enqueue(request);

    }

    private void handleClients(JSONObject response, final SyncCallback callback) {
        String mensaje;

        try {
            boolean result = response.getBoolean("success");
            if (result) {
                JSONObject object = response.getJSONObject("msg");
                JSONArray clientes = object.getJSONArray("clientes");
                try {
                    // There is no delete step here, unlike employees and products; how duplicates
                    // are treated is left to importClientes.
                    store.importClientes(clientes);
                    callback.onProgress(5, context.getString(R.string.restcontroller_obtener_clientes_mensaje_descarga_completa_label));
                } catch (Exception ex) {
                    mensaje = context.getString(R.string.restcontroller_obtener_clientes_mensaje_descarga_error);
                    callback.showMessage(mensaje);
                }
            } else {
                mensaje = "Error: " + response.getString("msg");
                callback.showMessage(mensaje);
            }
        } catch (JSONException e) {
            callback.showMessage(context.getString(R.string.restcontroller_mensaje_parser_error));
        }
    }

    /**
     * Downloads managers from obtenerGerentes under id 6. handleManagers passes the reply's
     * gerentes array to importUsuarios without deleting anything first.
     */
    public void getManagers(String identificador, final SyncCallback callback) {
        String url = baseUrl + "obtenerGerentes";

        JSONObject object = new JSONObject();
        try {
            object.put("identificador", identificador);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleManagers(response, callback);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onNetworkError(error);
                    }
                });

        callback.onStart(6, MessageLabels.getInstance().formatLoadingMenu());
        enqueue(request);

    }

    private void handleManagers(JSONObject response, final SyncCallback callback) {
        String mensaje;

        try {
            boolean result = response.getBoolean("success");
            if (result) {
                JSONObject object = response.getJSONObject("msg");
                JSONArray gerentes = object.getJSONArray("gerentes");
                try {
                    store.importUsuarios(gerentes);
                    callback.onProgress(6, context.getString(R.string.restcontroller_obtener_gerentes_mensaje_descarga_completa_label));
                } catch (Exception ex) {
                    mensaje = context.getString(R.string.restcontroller_obtener_gerentes_mensaje_descarga_error);
                    callback.showMessage(mensaje);
                }
            } else {
                mensaje = "Error: " + response.getString("msg");
                callback.showMessage(mensaje);
            }
        } catch (JSONException e) {
            callback.showMessage(context.getString(R.string.restcontroller_mensaje_parser_error));
        }
    }

    /**
     * Downloads stock from obtenerInventarios under id 7. handleInventories deletes all local
     * products and imports the reply's inventarios array.
     */
    public void getInventories(String identificador, final SyncCallback callback) {
        String url = baseUrl + "obtenerInventarios";

        JSONObject object = new JSONObject();
        try {
            object.put("identificador", identificador);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleInventories(response, callback);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onNetworkError(error);
                    }
                });

        callback.onStart(7, MessageLabels.getInstance().formatLoadingMenu());
        enqueue(request);

    }

    private void handleInventories(JSONObject response, final SyncCallback callback) {
        String mensaje;

        try {
            boolean result = response.getBoolean("success");
            if (result) {
                JSONObject object = response.getJSONObject("msg");
                // Read before deleteProductos runs, so a reply missing inventarios leaves local
                // products in place and shows the parser error.
                JSONArray inventarios = object.getJSONArray("inventarios");
                try {
                    store.deleteProductos();
                    store.importProductos(inventarios);
                    callback.onProgress(7, context.getString(R.string.restcontroller_obtener_inventario_mensaje_descarga_completa_label));
                } catch (Exception ex) {
                    mensaje = context.getString(R.string.restcontroller_obtener_inventario_mensaje_descarga_error);
                    callback.showMessage(mensaje);
                }
            } else {
                mensaje = "Error: " + response.getString("msg");
                callback.showMessage(mensaje);
            }
        } catch (JSONException e) {
            callback.showMessage(context.getString(R.string.restcontroller_mensaje_parser_error));
        }
    }

    /**
     * Downloads expense concepts from obtenerGastoConceptos under id 8. handleExpenseCategories
     * clears the local concepts and imports the reply's gastoCategorias array through importMenus.
     */
    public void getExpenseConcepts(String identificador, final SyncCallback callback) {
        String url = baseUrl + "obtenerGastoConceptos";

        JSONObject object = new JSONObject();
        try {
            object.put("identificador", identificador);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleExpenseCategories(response, callback);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onNetworkError(error);
                    }
                });

        callback.onStart(8, MessageLabels.getInstance().formatLoadingMenu());
        enqueue(request);

    }

    private void handleExpenseCategories(JSONObject response, final SyncCallback callback) {
        String mensaje;

        try {
            boolean result = response.getBoolean("success");
            if (result) {
                JSONObject object = response.getJSONObject("msg");
                JSONArray gastoCategorias = object.getJSONArray("gastoCategorias");
                try {
                    // The deletion comes first so the imported categories replace, rather than add
                    // to, the previous set.
                    store.deleteGastosConceptos();
                    store.importMenus(gastoCategorias);
                    callback.onProgress(8, context.getString(R.string.restcontroller_obtener_gastos_concepto_mensaje_descarga_completa_label));
                } catch (Exception ex) {
                    mensaje = context.getString(R.string.restcontroller_obtener_gastos_concepto_mensaje_descarga_error);
                    callback.showMessage(mensaje);
                }
            } else {
                mensaje = "Error: " + response.getString("msg");
                callback.showMessage(mensaje);
            }
        } catch (JSONException e) {
            callback.showMessage(context.getString(R.string.restcontroller_mensaje_parser_error));
        }
    }

    /**
     * Downloads the base catalogs from obtenerCatalogos under id 2. handleCatalogs wipes the local
     * models, seeds ticket states and imports groups, channels, payment forms and printing points.
     */
    public void getCatalogs(String identificador, final SyncCallback callback) {
        String url = baseUrl + "obtenerCatalogos";

        JSONObject object = new JSONObject();
        try {
            object.put("identificador", identificador);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleCatalogs(response, callback);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onNetworkError(error);
                    }
                });

        callback.onStart(2, MessageLabels.getInstance().formatLoadingMenu());
        enqueue(request);

    }

    private void handleCatalogs(JSONObject response, final SyncCallback callback) {
        String mensaje;

        try {
            boolean result = response.getBoolean("success");
            if (result) {
                JSONObject object = response.getJSONObject("msg");
                // All four arrays must be present. They are read before the wipe, so a missing key
                // ends in the parser error with local data unchanged.
                JSONArray grupos = object.getJSONArray("grupos");
                JSONArray canales = object.getJSONArray("canales");
                JSONArray formaPagos = object.getJSONArray("formasPago");
                JSONArray impresoras = object.getJSONArray("puntosImpresion");

                try {
                    // Order matters: the wipe runs before the seed, and the seed runs before the
                    // imports, so seeded ticket states are not removed by the wipe.
                    store.deleteAllModels();
                    store.seedEstadosTicket();
                    store.importGrupos(grupos);
                    store.importCanales(canales);
                    store.importFormasPago(formaPagos);
                    store.importImpresoras(impresoras);
                    callback.onProgress(2, context.getString(R.string.restcontroller_obtener_menu_mensaje_descarga_completa_label));
                } catch (Exception ex) {
                    // Only this handler appends the exception message to the error text.
                    mensaje = context.getString(R.string.restcontroller_obtener_menu_mensaje_descarga_error) + " " + ex.getMessage();
                    callback.showMessage(mensaje);
                }
            } else {
                mensaje = "Error: " + response.getString("msg");
                callback.showMessage(mensaje);
            }
        } catch (JSONException e) {
            callback.showMessage(context.getString(R.string.restcontroller_mensaje_parser_error));
        }
    }

    /**
     * Downloads orders from obtenerPedidos under id 13. handleOrders imports groups, payment
     * forms, order states and orders without deleting anything first.
     */
    public void getOrders(String identificador, final SyncCallback callback) {
        String url = baseUrl + "obtenerPedidos";

        JSONObject object = new JSONObject();
        try {
            object.put("identificador", identificador);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleOrders(response, callback);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onNetworkError(error);
                    }
                });

        callback.onStart(13, MessageLabels.getInstance().formatLoadingMenu());
        enqueue(request);

    }

    private void handleOrders(JSONObject response, final SyncCallback callback) {
        String mensaje;

        try {
            boolean result = response.getBoolean("success");
            if (result) {
                JSONObject object = response.getJSONObject("msg");
                JSONArray pedidos = object.getJSONArray("pedidos");
                JSONArray estadosPedido = object.getJSONArray("estadosPedido");
                JSONArray grupos = object.getJSONArray("grupos");
                JSONArray formaPagos;
                // isNull is true both for a missing key and for JSON null, and either case becomes
                // an empty array. pedidos, estadosPedido and grupos have no such fallback and must
                // be present.
                if (object.isNull("formasPago")) {
                    formaPagos = new JSONArray();
                } else {
                    formaPagos = object.getJSONArray("formasPago");
                }
                try {
                    // Import order: group catalog, payment forms, order states and finally the
                    // orders themselves.
                    store.importCatalogo(grupos);
                    store.importFormasPagoLegacy(formaPagos);
                    store.importEstadosPedido(estadosPedido);
                    store.importPedidos(pedidos);
                    callback.onProgress(13, context.getString(R.string.restcontroller_obtener_pedidos_mensaje_descarga_completa_label));
                } catch (Exception ex) {
                    mensaje = context.getString(R.string.restcontroller_obtener_pedidos_mensaje_descarga_error);
                    callback.showMessage(mensaje);
                }
            } else {
                mensaje = "Error : " + response.getString("msg");
                callback.showMessage(mensaje);
            }
        } catch (JSONException e) {
            callback.showMessage(context.getString(R.string.restcontroller_mensaje_parser_error));
        }
    }

    /**
     * Downloads branches from obtenerSucursales under id 10. The two date strings are sent as
     * given. A null rolId or date leaves that key out of the body, because org.json's put removes
     * a key whose value is null.
     */
    public void getBranches(String identificador, Integer rolId, String fecha_desde, String fecha_hasta, final SyncCallback callback) {
        String url = baseUrl + "obtenerSucursales";

        JSONObject object = new JSONObject();
        try {
            object.put("identificador", identificador);
            object.put("rolId", rolId);
            object.put("fechaDesde", fecha_desde);
            object.put("fechaHasta", fecha_hasta);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleBranches(response, callback);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onNetworkError(error);
                    }
                });

        callback.onStart(10, MessageLabels.getInstance().formatLoadingMenu());
        enqueue(request);

    }

    /**
     * Formats both dates as day-month-year hours:minutes, without seconds, in the device's default
     * time zone, then delegates to getBranches.
     */
    public void getBranchesByDate(String identificador, Integer rolId, Date fecha_desde, Date fecha_hasta, final SyncCallback callback) {
        String _fecha_desde = android.text.format.DateFormat.format("dd-MM-yyyy HH:mm", fecha_desde).toString();
        String _fecha_hasta = android.text.format.DateFormat.format("dd-MM-yyyy HH:mm", fecha_hasta).toString();

        getBranches(identificador, rolId, _fecha_desde, _fecha_hasta, callback);
    }

    /**
     * Replaces local branch rows with the reply's msg.sucursales array through deleteImpuestos and
     * importImpuestos, then reports id 10.
     */
    private void handleBranches(JSONObject response, final SyncCallback callback) {
        String mensaje;

        try {
            boolean result = response.getBoolean("success");
            if (result) {
                JSONObject object = response.getJSONObject("msg");
                JSONArray sucursales = object.getJSONArray("sucursales");
                try {
                    store.deleteImpuestos();
                    store.importImpuestos(sucursales);
                    callback.onProgress(10, context.getString(R.string.restcontroller_obtener_sucursales_mensaje_descarga_completa_label));
                } catch (Exception ex) {
                    mensaje = context.getString(R.string.restcontroller_obtener_sucursales_mensaje_descarga_error);
                    callback.showMessage(mensaje);
                }
            } else {
                mensaje = "Error: " + response.getString("msg");
                callback.showMessage(mensaje);
            }
        } catch (JSONException e) {
            callback.showMessage(context.getString(R.string.restcontroller_mensaje_parser_error));
        }
    }

    /**
     * Downloads outstanding tickets from obtenerTicketsPorCobrar under id 9. handleTickets imports
     * them together with the articles, payment forms, channels, ticket states, clients and
     * employees that the reply bundles alongside them.
     */
    public void getTickets(String identificador, final SyncCallback callback) {
        String url = baseUrl + "obtenerTicketsPorCobrar";

        JSONObject object = new JSONObject();
        try {
            object.put("identificador", identificador);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleTickets(response, callback);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onNetworkError(error);
                    }
                });

        callback.onStart(9, MessageLabels.getInstance().formatLoadingMenu());
        enqueue(request);

    }

    private void handleTickets(JSONObject response, final SyncCallback callback) {
        String mensaje;

        try {
            boolean result = response.getBoolean("success");
            if (result) {
                JSONObject object = response.getJSONObject("msg");
                // All seven arrays are required and are read before any import, so a reply missing
                // one ends in the parser error before anything is stored.
                JSONArray tickets = object.getJSONArray("tickets");
                JSONArray articulos = object.getJSONArray("articulos");
                JSONArray formasPago = object.getJSONArray("formasPago");
                JSONArray canales = object.getJSONArray("canales");
                JSONArray estadosTicket = object.getJSONArray("estadosTicket");
                JSONArray clientes = object.getJSONArray("clientes");
                JSONArray empleados = object.getJSONArray("empleados");
                try {
                    // The sales are imported before the related catalogs in importAll; nothing is
                    // deleted first.
                    store.importVentas(tickets);
                    store.importAll(articulos, formasPago, canales, estadosTicket, clientes, empleados);
                    callback.onProgress(9, context.getString(R.string.restcontroller_obtener_tickets_por_cobrar_mensaje_descarga_completa_label));
                } catch (Exception ex) {
                    mensaje = context.getString(R.string.restcontroller_obtener_tickets_por_cobrar_mensaje_descarga_error);
                    callback.showMessage(mensaje);
                }
            } else {
                mensaje = "Error: " + response.getString("msg");
                callback.showMessage(mensaje);
            }
        } catch (JSONException e) {
            callback.showMessage(context.getString(R.string.restcontroller_mensaje_parser_error));
        }
    }

    /**
     * Registers the terminal at registrarTerminal under id 1. It sends the llave, identifier, name
     * and platform details, and handleRegisterTerminal stores the settings and configuration the
     * server returns.
     */
    public void registerTerminal(String llave, String identificador, String nombre, final SyncCallback callback) {
        String url = baseUrl + "registrarTerminal";

        JSONObject object = new JSONObject();
        try {
            object.put("llave", llave);
            object.put("identificador", identificador);
            object.put("nombre", nombre);
            object.put("sistemaNombre", "Android");
            object.put("sistemaVersion", ""+ Build.VERSION.RELEASE);
            object.put("appVersion", "4.5.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleRegisterTerminal(response, callback);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onNetworkError(error);
                    }
                });

        callback.onStart(1, context.getResources().getString(R.string.restcontroller_registrando_label));
        enqueue(request);

    }

    /**
     * Feeds the same msg object to importSettings and then importConfiguracion. onProgress(1) is
     * called only when both succeed; a failure in either shows the registration error.
     */
    private void handleRegisterTerminal(JSONObject response, final SyncCallback callback) {
        String mensaje;

        try {
            boolean result = response.getBoolean("success");
            if (result) {
                JSONObject object = response.getJSONObject("msg");

                try {
                    store.importSettings(object);
                    store.importConfiguracion(object);
                    callback.onProgress(1, context.getString(R.string.restcontroller_registrar_terminal_mensaje_terminal_registrada_label));
                } catch (Exception ex) {
                    mensaje = context.getString(R.string.restcontroller_registrar_terminal_mensaje_terminal_registrada_error);
                    callback.showMessage(mensaje);
                }
            } else {
                mensaje = "Error: " + response.getString("msg");
                callback.showMessage(mensaje);
            }
        } catch (JSONException e) {
            callback.showMessage(context.getString(R.string.restcontroller_mensaje_parser_error));
        }
    }

    /**
     * Asks desasociarTerminal to detach this terminal under id 11. The flag is reset just before
     * it is checked, so the body normally carries the identifier.
     */
    public void unassociateTerminal(String identificador, final SyncCallback callback) {

        final JSONObject object = new JSONObject();
        cancelled = false;
        callback.onStart(11, context.getResources().getString(R.string.desasociar_desasociar_terminal_label));

        try {
            if (!cancelled) {
                object.put("identificador", identificador);

            } else {
                callback.showMessage(context.getString(R.string.restcontroller_desasociar_mensaje_error));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.showMessage(context.getString(R.string.restcontroller_desasociar_mensaje_error));
        }

        // The request is sent even if building the body failed, carrying whatever keys were set.
        handleUnassociate(object, callback);

    }

    /**
     * Posts the unassociate request. Unlike most listeners, onProgress(11) fires after both an
     * accepted and a refused reply, with setBusy true or false first. Only a malformed reply skips
     * onProgress. There is no generic catch, so other exceptions from the callback propagate out
     * of the listener.
     */
    private void handleUnassociate(JSONObject object, final SyncCallback callback) {

        String url = baseUrl + "desasociarTerminal";

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean result = response.getBoolean("success");
                            String mensaje = response.getString("msg");
                            if (result) {
                                callback.setBusy(true);
                            } else {
                                callback.setBusy(false);
                                callback.showMessage(context.getString(R.string.restcontroller_desasociar_mensaje_error) + " : " + mensaje);
                            }

                            callback.onProgress(11, context.getString(R.string.restcontroller_desasociar_mensaje_terminada_label));

                        } catch (JSONException e) {
                            callback.setBusy(false);
                            callback.showMessage(context.getString(R.string.restcontroller_desasociar_mensaje_error));
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!cancelled) {
                            callback.onNetworkError(error);
                        }
                        cancelled = true;
                    }
                }
        );

        enqueue(request);
    }

    /**
     * Contract between this controller and its caller. Each operation calls onStart with its id,
     * then later onProgress with the same id on completion, or showMessage or onNetworkError
     * instead. Ids in use: 1 register, 2 catalogs, 3 data, 4 uploads, 5 clients, 6 managers, 7
     * inventories, 8 expense concepts, 9 tickets, 10 branches, 11 unassociate, 12 employees, 13
     * orders, 14 order-status completion, 15 branch open state, 16 token, 17 vigencia.
     */
    public interface SyncCallback {

        /**
         * Receives either a localized resource string or a server msg, sometimes prefixed with an
         * error label or "Error: ".
         */
        void showMessage(String message);

        /**
         * Upload listeners pass true after an accepted record and false after a failure. The token
         * listener passes false even on success.
         */
        void setBusy(boolean status);

        /**
         * Receives Volley's error. Downloads forward every failure, while upload and other sync
         * requests forward only the first failure while cancelled is still false.
         */
        void onNetworkError(VolleyError error);

        /**
         * Called before the request is queued, with the operation's id and a label.
         */
        void onStart(int id, String message);

        /**
         * Signals completion under the id from onStart. Batch uploads call it once, when
         * pendingCount returns to 0, and order-status batches use 14 instead of 4.
         */
        void onProgress(int id, String message);
    }

}
