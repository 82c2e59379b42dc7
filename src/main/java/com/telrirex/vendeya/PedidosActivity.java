/*
 * Shows the orders that still need syncing, lets staff move each one through its states with
 * dialogs, and syncs with the server through RestController. Tapping an order's action opens a
 * dialog chosen by the code of the order's first item. Each choice writes the new state through
 * PosRepository and then uploads order states. Downloads go through downloadOrders, which first
 * sends the push token when the stored Flag says it is not registered. RestController reports back
 * through the SyncCallback methods. Status 16 marks the token registered and downloads, status 14
 * reloads the list and requests tickets, and status 13 updates the count and closes the progress
 * dialog that onStart opened. A broadcast on the order-notification action shows the FAB so the
 * user can fetch new orders.
 */
package com.telrirex.vendeya;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.realm.RealmResults;

import app.adapters.OrderAdapter;
import app.adapters.PosRepository;

import app.common.AppUtils;
import app.common.PushTokenSupport;

import app.model.Category2;
import app.model.Flag;
import app.model.PosSettings;
import app.model.Reminder;
import app.model.Section;
import app.model.Session;
import app.model.Tag;

import app.rest.RestController;

/**
 * RestController reports start, progress, messages and network errors back through SyncCallback,
 * and the application delivers connectivity changes through NetworkListener once onResume
 * registers this activity.
 */
public class PedidosActivity extends AppCompatActivity implements RestController.SyncCallback, ConnectionUtils.NetworkListener {


    /**
     * Push-token helper tied to the repository; fetchPushToken is started on every onResume, and
     * each token it delivers is saved and then offered to the server through retryDownload.
     */
    class OrderSync extends PushTokenSupport {
        OrderSync(PosRepository repository) {
            super(repository);
        }

        @Override
        protected void onTokenReceived(String token) {
            saveToken(token);
            PedidosActivity.this.retryDownload();
        }
    }

    /**
     * Sends the stored token only while the preferences exist and say it is not yet registered, so
     * a token that arrives after registration starts no extra request. Unlike downloadOrders, it
     * never fetches orders itself.
     */
    private void retryDownload()
    {
        Flag f = dataManager.getPreferencias();
        if( f == null || f.isTokenRegistrado() ) return;
        presenter.syncToken(deviceId, f.getToken(),this);
    }

    /**
     * Registered in onCreate for the order-notification action and removed in onDestroy; it only
     * reveals the FAB, which status 13 hides again after a download.
     */
    private BroadcastReceiver pedidoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setFabVisible(true);
        }
    };

    /**
     * Adapter callbacks for one order row: a tap opens the linked sale's ticket, and the action
     * control opens the dialog for the order's current state.
     */
    public class OrderItemListener implements OrderAdapter.OrderListener {
        OrderItemListener() {
        }

        @Override
        public void onSelected(Reminder reminder) {
            // A null sale means no ticket is linked to this order, so a toast is shown instead of
            // opening the ticket screen.
            Session sale = PedidosActivity.this.dataManager.findVentaByPedidoId(reminder.getId());
            if (sale != null) {
                PedidosActivity.this.openTicket(sale);
            } else {
                PedidosActivity.this.showToast(PedidosActivity.this.getString(R.string.pedido_sin_ticket_error));
            }
        }

        @Override
        public void onOpenDialog(Reminder reminder) {
            // The three checks are independent, but each compares against a different code, so at
            // most one dialog opens. An order whose first item has EST_ENCAMINO gets the delivery
            // dialog, and any other code, such as EST_CANCELADO, opens nothing.
            if (reminder.getFirstItem().getCode().equals("EST_CONFIRMADO")) {
                PedidosActivity.this.showAcceptDialog(reminder);
            }
            if (reminder.getFirstItem().getCode().equals("EST_ENPROCESO")) {
                PedidosActivity.this.showTransitDialog(reminder);
            }
            if (reminder.getFirstItem().getCode().equals("EST_ENCAMINO")) {
                PedidosActivity.this.showDeliveryDialog(reminder);
            }
        }
    }

    /**
     * Accept step: moves the order to EST_ENPROCESO, may move the linked sale's ticket, and then
     * uploads. Any exception along the way shows the update-error toast, and in that case the
     * upload is not started.
     */
    private void markInProcess(final Reminder reminder) {
        try {
            Section waiting = dataManager.findEstadoPedido("EST_ENPROCESO");
            dataManager.changeEstadoPedido(reminder, waiting);
            Session sale = dataManager.findVentaByPedidoId(reminder.getId());
            // Only a sale whose first reminder has id 1 gets ticket state 2. A missing sale or any
            // other id leaves the ticket untouched.
            if (sale != null && sale.getFirstReminder().getId() == 1L) {
                Tag tag = dataManager.findEstadoTicket(2L);
                dataManager.setVentaEstado(sale, tag);
            }
            uploadOrders();
        } catch (Exception ex) {
            showToast(getString(R.string.pedido_mensaje_actualizar_estado_error));
        }
    }

    /**
     * On-the-way step: changes only the order state and uploads; the linked sale is not touched.
     */
    private void markOnTheWay(final Reminder reminder) {
        try {
            Section waiting = dataManager.findEstadoPedido("EST_ENCAMINO");
            dataManager.changeEstadoPedido(reminder, waiting);
            uploadOrders();
        } catch (Exception ex) {
            showToast(getString(R.string.pedido_mensaje_actualizar_estado_error));
        }
    }

    /**
     * Delivery step: sets EST_ENTREGADO and, for a linked sale whose first reminder id is not 3,
     * updates the ticket according to its label. A sale labelled POR_COBRAR gets ticket state 2
     * with its sale flag set to true and its order flag left alone. Any other label gets state 3
     * with both flags cleared.
     */
    private void markDelivered(final Reminder reminder) {
        try {
            Section waiting = dataManager.findEstadoPedido("EST_ENTREGADO");
            dataManager.changeEstadoPedido(reminder, waiting);
            Session sale = dataManager.findVentaByPedidoId(reminder.getId());
            if (sale != null && sale.getFirstReminder().getId() != 3L) {
                if (!sale.getFirstLabel().getCode().equals("POR_COBRAR")) {
                    Tag tag = dataManager.findEstadoTicket(3L);
                    dataManager.setVentaEstado(sale, tag);
                    dataManager.setVentaFlag(sale, false);
                    dataManager.setPedidoFlag(sale, false);
                } else {
                    Tag tag = dataManager.findEstadoTicket(2L);
                    dataManager.setVentaEstado(sale, tag);
                    dataManager.setVentaFlag(sale, true);
                }
                // The active employee is attached only when the sale has no first attachment, so
                // an existing assignment is kept.
                if (sale.getFirstAttachment() == null) {
                    Category2 seller = dataManager.findActiveEmpleado();
                    dataManager.setEmpleadoVenta(sale, seller);
                }
            }
            uploadOrders();
        } catch (Exception ex) {
            showToast(getString(R.string.pedido_mensaje_actualizar_estado_error));
        }
    }

    /**
     * Asks for a second confirmation only when a linked sale exists, has no projects and the
     * settings restrict finishing; in every other case the order is marked delivered at once.
     * Choosing No closes the dialog and leaves the order unchanged.
     */
    private void confirmDelivery(final Reminder order) {
        PosSettings posSettings = dataManager.getConfiguracion();
        Session sale = dataManager.findVentaByPedidoId(order.getId());
        if (sale != null && sale.getProjects().size() == 0 && posSettings.isRestrictFinished()) {
            new AlertDialog.Builder(this).setTitle(R.string.dialogo_finalizar_titulo).setMessage(R.string.dialogo_finalizar_mensaje).setPositiveButton(R.string.dialog_boton_si, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PedidosActivity.this.markDelivered(order);
                }
            }).setNegativeButton(R.string.dialog_boton_no, (DialogInterface.OnClickListener) null).create().show();
        } else {
            markDelivered(order);
        }
    }

    /**
     * Sets EST_CANCELADO and stores the typed reason as the order note. A linked sale whose first
     * reminder has id 1 is deleted completely, and any other linked sale is only marked unsynced.
     * After that, the state is uploaded.
     */
    private void cancelOrder(final Reminder reminder, String comment) {
        try {
            Section canceled = dataManager.findEstadoPedido("EST_CANCELADO");
            dataManager.changeEstadoPedido(reminder, canceled);
            dataManager.setPedidoNota(reminder, comment);
            Session sale = dataManager.findVentaByPedidoId(reminder.getId());
            // Reads as "sale is not null and still valid"; Realm's isValid is false for an object
            // that has been deleted, so a sale removed earlier is skipped.
            if (!(sale == null || !sale.isValid())) {
                if (sale.getFirstReminder().getId() == 1L) {
                    dataManager.deleteVentaComplete(sale);
                } else {
                    dataManager.markPedidoUnsynced(sale);
                }
            }
            uploadOrders();
        } catch (Exception ex) {
            showToast(getString(R.string.pedido_mensaje_actualizar_estado_error));
        }
    }

    /**
     * Cancellation needs this extra dialog with a reason field. The positive button cancels with
     * whatever text was typed, including an empty string, and the negative button only closes the
     * dialog.
     */
    private void showCancelDialog(final Reminder order) {
        AlertDialog.Builder dad = new AlertDialog.Builder(this);
        View reason = getLayoutInflater().inflate(R.layout.dialog_motivo_cancelacion, null);
        final EditText comment = (EditText) reason.findViewById(R.id.dialog_motivo_cancelacion_motivo_edittext);
        final AlertDialog.Builder builder = dad;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                // Negative dismisses and positive cancels with the reason; any other button value
                // does nothing.
                if (which != -2) {
                    if (which == -1) {
                        PedidosActivity.this.cancelOrder(order, comment.getText().toString());
                        return;
                    }
                    return;
                }
                dialog.dismiss();
            }
        };
        builder.setView(reason);
        builder.setTitle(R.string.dialogo_confirmacion_cancelar_pedidos_titulo).setPositiveButton(R.string.si, listener).setNegativeButton(R.string.no, listener).show();
    }

    /**
     * ACEPTAR moves the order to in-process. CANCELAR does not just close the dialog; it opens the
     * cancel dialog, so cancelling always goes through the reason prompt.
     */
    private void showAcceptDialog(final Reminder pedido) {
        AlertDialog.Builder dad = new AlertDialog.Builder(this);
        final AlertDialog.Builder builder = dad;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                if (which != -2) {
                    if (which == -1) {
                        PedidosActivity.this.markInProcess(pedido);
                        return;
                    }
                    return;
                }
                PedidosActivity.this.showCancelDialog(pedido);
            }
        };
        builder.setTitle(R.string.dialogo_aceptar_pedidos_titulo).setMessage(R.string.dialogo_aceptar_pedidos_mensaje).setPositiveButton("ACEPTAR", listener).setNegativeButton("CANCELAR", listener).show();
    }

    /**
     * Last step for an order on its way: ENTREGADO goes through confirmDelivery, and CANCELAR
     * opens the cancel dialog.
     */
    private void showDeliveryDialog(final Reminder order) {
        AlertDialog.Builder dad = new AlertDialog.Builder(this);
        final AlertDialog.Builder builder = dad;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                if (which != -2) {
                    if (which == -1) {
                        PedidosActivity.this.confirmDelivery(order);
                        return;
                    }
                    return;
                }
                PedidosActivity.this.showCancelDialog(order);
            }
        };
        builder.setTitle(R.string.dialogo_entregado_pedidos_titulo).setMessage(R.string.dialogo_entregado_pedidos_mensaje).setPositiveButton("ENTREGADO", listener).setNegativeButton("CANCELAR", listener).show();
    }

    /**
     * The neutral ENTREGADO button lets an in-process order skip the on-the-way state and go
     * straight to confirmDelivery.
     */
    private void showTransitDialog(final Reminder order) {
        AlertDialog.Builder dad = new AlertDialog.Builder(this);
        final AlertDialog.Builder builder = dad;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            // which: -1 positive, -2 negative, -3 neutral button
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                if (which != -3) {
                    if (which != -2) {
                        if (which == -1) {
                            PedidosActivity.this.markOnTheWay(order);
                            return;
                        }
                        return;
                    }
                    PedidosActivity.this.showCancelDialog(order);
                    return;
                }
                PedidosActivity.this.confirmDelivery(order);
            }
        };
        builder.setTitle(R.string.dialogo_encamino_pedidos_titulo).setMessage(R.string.dialogo_encamino_pedidos_mensaje).setPositiveButton("EN CAMINO", listener).setNeutralButton("ENTREGADO", listener).setNegativeButton("CANCELAR", listener).show();
    }


    /**
     * Holds the restricted-mode setting read in onCreate, not the current link state; it decides
     * whether a disconnect raises an alert.
     */
    boolean isOnline = false;
    private OrderAdapter adapter;
    String deviceId;
    ProgressDialog dialog;
    FloatingActionButton fab;
    ActionBar actionBar;
    Button downloadButton;
    PushTokenSupport fetchPushTokenTask;
    private RecyclerView.LayoutManager layoutManager;
    PosRepository dataManager;
    String myDeviceName;
    /**
     * Realm results for orders still to sync, read in onCreate. Managed RealmResults update
     * themselves, so the size read at status 13 reflects the current data.
     */
    RealmResults<Session> pendingOrders;
    RestController presenter;
    private RecyclerView recyclerView;
    Button uploadButton;
    @Override
    public void onNetworkChanged(boolean isConnected) {
        // Because isOnline is never updated here, every disconnect report raises the alert in
        // restricted mode and none does otherwise.
        if (this.isOnline && !isConnected) {
            ConnectionUtils.showNoConnectionAlert(this);
        }
    }

    private void setFabVisible(boolean visible) {
        if (visible) {
            this.fab.show();
        } else {
            this.fab.hide();
        }
    }

    /**
     * The ticket screen receives the sale's uuid and is started with request code 100; its result
     * comes back through onActivityResult.
     */
    public void openTicket(Session sale) {
        Intent intent = new Intent(this, CanalActivity.class);
        intent.putExtra("com.telrirex.vendeya.TICKETFOLIO", sale.getUuid());
        startActivityForResult(intent, 100);
    }

    /**
     * Closes the progress dialog first, so a failed request never leaves it spinning. Volley's
     * NoConnectionError is a subclass of NetworkError, so it must be tested before NetworkError to
     * get its own message. Any other VolleyError type closes the dialog without a toast.
     */
    public void showNetworkError(VolleyError response) {
        String message;
        this.dialog.dismiss();
        if (response instanceof TimeoutError) {
            message = getString(R.string.process_error_timeout);
        } else if (response instanceof NoConnectionError) {
            message = getString(R.string.process_error_noconection_error);
        } else if (response instanceof AuthFailureError) {
            message = getString(R.string.process_error_authfailure_error);
        } else if (response instanceof ServerError) {
            message = getString(R.string.process_error_server_error);
        } else if (response instanceof NetworkError) {
            message = getString(R.string.process_error_network_error);
        } else if (response instanceof ParseError) {
            message = getString(R.string.process_error_parse_error);
        } else {
            return;
        }
        showToast(message);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Action 1 is ACTION_UP and key 66 is KEYCODE_ENTER. The release of Enter is swallowed
        // without reaching the views, while its key-down and every other key pass through
        // normally.
        if (event.getAction() != 1) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getKeyCode() == 66) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Intentionally empty: progress is shown through onStart and the ProgressDialog rather than
     * through this callback.
     */
    @Override
    public void setBusy(boolean busy) {
    }

    /**
     * Requests tickets for this device; called after status 14, so tickets are fetched after order
     * states are uploaded.
     */
    private void refreshOrders() {
        this.presenter.syncTicket(this.deviceId, this);
    }

    /**
     * Uploads order states for this device; called after every state change and after the ticket
     * screen returns result 1, 2 or 3.
     */
    private void uploadOrders() {
        this.presenter.syncOrderStatus(this.deviceId, this);
    }

    @Override
    public void showMessage(String message) {
        this.dialog.dismiss();
        showToast(message);
    }

    @Override
    public void onProgress(int status, String message) {
        // Status 13 counts the live pending results for the subtitle, clears all of this app's
        // notifications and hides the FAB.
        if (13 == status) {
            long pendingCount = pendingOrders.size();
            this.actionBar.setSubtitle(AppUtils.formatTemplate(getString(R.string.pedidos_total_label), new String[]{pendingCount+""}));
            ((NotificationManager) getSystemService("notification")).cancelAll();
            setFabVisible(false);
            this.dialog.dismiss();
            showToast(getString(R.string.inicio_mensaje_actualzacion_correcta));
        }
        if (14 == status) {
            // Status 14 refetches the pending orders and gives them to the adapter, which also
            // replaces any search results shown. It then chains refreshOrders.
            RealmResults updatedOrders = dataManager.findVentasPorSincronizar();
            adapter.setItems(updatedOrders);
            long pendingCount2 = updatedOrders.size();
            this.actionBar.setSubtitle(AppUtils.formatTemplate(getString(R.string.pedidos_total_label), new String[]{pendingCount2 + ""}));
            refreshOrders();
        }
        // Status 16 records the token as registered before downloading, so the next downloadOrders
        // call asks for orders instead of resending the token.
        if (16 == status) {
            dataManager.setTokenRegistrado();
            downloadOrders();
        }
    }

    @Override
    public void onNetworkError(VolleyError response) {
        showNetworkError(response);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result codes 1, 2 and 3 from the ticket screen trigger an upload; RESULT_OK (-1),
        // RESULT_CANCELED (0) and any other code do nothing.
        if (resultCode == 1 || resultCode == 2 || resultCode == 3) {
            uploadOrders();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos);

        this.actionBar = getSupportActionBar();

        // Registered as not exported, so only broadcasts sent from inside this app reach
        // pedidoReceiver.
        ContextCompat.registerReceiver(this, pedidoReceiver, new IntentFilter("INTENT_FILTER_NOTIFICACION_PEDIDO"), ContextCompat.RECEIVER_NOT_EXPORTED);
        this.deviceId = AppUtils.getAndroidId(getContentResolver());
        this.myDeviceName = AppUtils.getDeviceName(getContentResolver());

        dataManager = new PosRepository();
        isOnline = dataManager.getConfiguracion().isRestrictedMode() ;
        this.pendingOrders = dataManager.findVentasPorSincronizar();
        // The token helper is created here but started only in onResume.
        this.fetchPushTokenTask = new OrderSync( dataManager );

        long pendingCount = this.pendingOrders.size();

        this.actionBar.setSubtitle(AppUtils.formatTemplate(getString(R.string.pedidos_total_label), new String[]{pendingCount + ""}));
        this.recyclerView = (RecyclerView) findViewById(R.id.pedido_recycler_view);

        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Orientation 1 is vertical, matching the LinearLayoutManager set above.
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        // The adapter starts on pendingOrders; search queries and status 14 later replace its
        // items.
        this.adapter = new OrderAdapter(this.pendingOrders, new OrderItemListener());
        this.recyclerView.setAdapter(this.adapter);

        this.downloadButton = (Button) findViewById(R.id.pedido_descargar_button);
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                PedidosActivity.this.downloadOrders();
            }
        });

        this.uploadButton = (Button) findViewById(R.id.pedido_subir_button);
        this.uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Uploads only when there is at least one unsynced order; with none, a toast says
                // there is nothing to send.
                if (dataManager.findUnsyncedPedidos().size() > 0) {
                    uploadOrders();
                } else {
                    showToast(getString(R.string.restcontroller_sincronizar_mensaje_sin_pedidos_label));
                }
            }
        });

        this.fab = (FloatingActionButton) findViewById(R.id.pedidos_mostrar_pedidos_fab);
        // Hidden until pedidoReceiver reports a new order.
        setFabVisible(false);
        this.fab.setOnClickListener(new View.OnClickListener() {
                                        @Override // android.view.View.OnClickListener
                                        public void onClick(View view) {
                                            downloadOrders();
                                        }
                                    });

        this.presenter = new RestController(this);
        this.dialog = new ProgressDialog(this);
        this.dialog.setCanceledOnTouchOutside(false);

        downloadOrders();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.pedidos, menu );
        SearchManager searchManager = (SearchManager) getSystemService( SEARCH_SERVICE );
        SearchView searchView =
                (SearchView) menu.findItem( R.id.boton_pedidos_accion_buscar ).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo( getComponentName() ) );
        searchView.setMaxWidth( Integer.MAX_VALUE );
        final Handler handler = new Handler();
        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange( final String query ) {
                // This handler is used only for the search delay, so clearing all its callbacks
                // cancels just the pending search.
                handler.removeCallbacksAndMessages( null );
                handler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems( dataManager.searchActivePedidos( query ) );
                    }
                }, 400 );
                return false;
            }

            @Override
            public boolean onQueryTextSubmit( String query ) {
                adapter.setItems( dataManager.searchActivePedidos( query ) );
                return false;
            }} );
        return true;
    }

    @Override
    protected void onDestroy() {
        // Undoes what onResume and onCreate registered: the connectivity listener and
        // pedidoReceiver.
        VendeYAApplication.getInstance().clearConnectivityListener(this);
        super.onDestroy();
        unregisterReceiver(this.pedidoReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume; OrderSync receives the token and retries registration if it
        // is still needed.
        fetchPushTokenTask.fetchPushToken();
        VendeYAApplication.getInstance().setConnectivityListener(this);
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * This is RestController's SyncCallback, not the lifecycle onStart. Only status 13 shows the
     * progress dialog, and showMessage, showNetworkError and status 13 in onProgress close it.
     */
    @Override
    public void onStart(int status, String message) {
        if (13 == status) {
            this.dialog.setMessage(getString(R.string.obteniendo_pedidos));
            this.dialog.show();
        }
    }


    /**
     * With no stored preferences nothing happens. With an unregistered token, the token is sent
     * first, and status 16 then calls this method again to fetch orders.
     */
    private void downloadOrders() {
        Flag flag = dataManager.getPreferencias();
        if( flag != null ) {
            if(flag.isTokenRegistrado()) {
                this.presenter.getOrders(this.deviceId, this);
            } else {
                this.presenter.syncToken(this.deviceId, flag.getToken(),this);
            }
        }
    }

}
