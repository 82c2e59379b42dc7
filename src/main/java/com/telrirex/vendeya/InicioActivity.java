/*
 * Runs the main selling screen: it lists articles in sections, with an optional section list, and
 * adds a tapped or scanned article to the active sale of the selected channel held in categoryId.
 * Without quick sale the article goes to a detail screen; with it, the article is added directly
 * with quantity 1. The menu opens the other screens, many of them behind a NIP screen, and
 * onActivityResult turns their request and result codes into the next step. As the RestController
 * callback, onStart shows a progress message, onProgress starts the next download in a chain, and
 * the error callbacks close the dialog and show a toast. A handler repeats checkActivation every
 * 15 minutes, and three broadcast receivers handle a new push token, a new order and a new
 * expiration date.
 */
package com.telrirex.vendeya;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import io.realm.RealmResults;

import java.util.Date;

import app.adapters.ArticuloAdapter;
import app.adapters.GrupoAdapter;
import app.adapters.PosRepository;

import app.common.AppUtils;
import app.common.MessageLabels;
import app.common.PushTokenSupport;

import app.model.Category;
import app.model.Category2;
import app.model.Flag;
import app.model.Order;
import app.model.PosSettings;
import app.model.Session;
import app.model.Tag;

import app.rest.RestController;

import app.ui.base.RealmSectionedAdapter;

/**
 * The activity is registered as the network listener on every onResume and is passed as the
 * callback to every RestController call, so all sync and network results arrive in the methods
 * near the end.
 */
public class InicioActivity extends AppCompatActivity implements ConnectionUtils.NetworkListener, RestController.SyncCallback{

    /**
     * The Android ID from the content resolver identifies this terminal in every RestController
     * call.
     */
    String terminalId;
    RestController restController;
    /**
     * The device name is only sent with the expiration request in checkActivation.
     */
    String terminalKey;
    RealmResults<Category> categories;
    /**
     * Holds the selected channel. It is 0 until onCreate calls setCategory, and every sale lookup,
     * addition and status bar refresh reads it.
     */
    long categoryId = 0;
    PosRepository repository;
    private RecyclerView articleRecyclerView;
    private RecyclerView.LayoutManager articleLayoutManager;
    private ArticuloAdapter articleAdapter;
    /**
     * Stays null when the inflated layout has no section list; onCreate then turns the home button
     * into a section picker instead.
     */
    private RecyclerView groupRecyclerView = null;
    private RecyclerView.LayoutManager groupLayoutManager;
    private GrupoAdapter groupAdapter;

    private SearchView searchView;

    LinearLayout statusBarLayout;
    TextView itemCountTextView;
    TextView totalTextView;
    LinearLayout totalsLayout;

    Button selectCategoryButton;
    FloatingActionButton ordersFab;

    LinearLayout ordersStatusLayout;
    LinearLayout connectionStatusLayout;

    /**
     * Reloaded from settings in both onCreate and onResume, so a change made in the settings
     * screen applies on return.
     */
    boolean quickSale = false;
    /**
     * Only set in onResume. It decides whether offline alerts and the orders or connection status
     * views are shown.
     */
    boolean ordersEnabled = false;
    /**
     * Set by onNewOrder and cleared by openOrders; onResume passes it to toggleOrdersFab.
     */
    boolean showOrdersFab = false; // No mostrar el boton flotante

    boolean syncRequested = false;
    /**
     * Cleared by the result-6 extra and by unlinkTerminal; both autoSync and the post-ticket sync
     * check it.
     */
    boolean autoSyncEnabled = true; // Sincronizar automatico (configuracion)
    /**
     * Debounces search text changes in onCreateOptionsMenu; onCreate creates it.
     */
    Handler searchHandler;

    ActionBar actionBar;

    PushTokenSupport pushTokenSupport;


    /**
     * VARIABLES AUXILIARES
     */

    private StringBuffer scannedCode = new StringBuffer();

    /**
     * Shows the orders button when a new-order broadcast arrives.
     */
    private BroadcastReceiver orderNotificationReceiver = new  BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNewOrder();
        }
    };

    /**
     * Sends the stored push token when a new-token broadcast arrives. sendPushToken skips the send
     * once the token is marked registered.
     */
    private BroadcastReceiver newTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendPushToken();
        }
    };

    /**
     * Reads the "vigencia" extra as a yyyy-MM-dd date and stores it. It then invalidates the menu
     * so the business item's warning icon is recalculated.
     */
    private BroadcastReceiver expirationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("vigencia");
            Date vigencia = AppUtils.parseDateWithPattern(value,"yyyy-MM-dd");
            saveExpirationDate(vigencia);
            invalidateOptionsMenu();
        }
    };

    /**
     * 900000 ms is 15 minutes between expiration checks.
     */
    private final int checkInterval = 900000;
    /**
     * Time of the last checkActivation run. onResume uses it to restart an overdue check at once.
     */
    private Date lastCheck = null;

    /**
     * One handler drives the check loop, so removeCallbacks on it stops the only pending run.
     */
    private Handler checkHandler = new Handler();

    /**
     * The finally block reschedules the next run even when checkActivation throws, so one failure
     * does not end the 15-minute loop.
     */
    private Runnable checkRunnable = new Runnable () {
        public void run() {
            try {
                lastCheck = new Date();
                checkActivation();
            } finally {
                checkHandler.postDelayed(this, checkInterval);
            }
        }
    };

    /*
       LISTENERS
     */

    public class GroupSelectionListener implements GrupoAdapter.GrupoClickListener {
        /**
         * Builds a new layout manager from the current settings, so a grid or column change made
         * since onCreate takes effect. It scrolls to the section's start position and then
         * attaches the manager.
         */
        @Override
        public void onGrupoClick(RealmSectionedAdapter.Section section) {
            PosSettings settings = repository.getConfiguracion();
            if(settings.isGridView()) {
                articleLayoutManager = new StaggeredGridLayoutManager(settings.getGridColumns(), StaggeredGridLayoutManager.VERTICAL);
            } else {
                articleLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            }
            articleLayoutManager.scrollToPosition(section.position);
            articleRecyclerView.setLayoutManager(articleLayoutManager);
        }
    }


    /**
     * Decides what a tapped article does. It checks the sale status, the employee rule and the
     * expiration grace period in that order before opening the detail screen or adding the article
     * directly.
     */
    public class ArticleClickListener implements ArticuloAdapter.ArticuloClickListener {
        @Override
        public void onItemClick(Order article) {

            double quantity, total;
            // An active sale on this channel whose first reminder has id 3 takes no articles, and
            // the tap is ignored without a message.
            Session sale = repository.findActivePedidoByCanal(categoryId);
            if (sale != null && sale.getFirstReminder().getId() == 3L){
                // No se agregan articulos a esta venta
            } else  {

                // Si el empleado es obligatorio y no hay empleado activo, mostrar mensaje
                int employeeCount = repository.findEmpleadosSorted().size();

                // The required-employee rule only applies when at least one employee exists.
                boolean hasEmployees = employeeCount > 0;

                Category2 activeEmployee = repository.findActiveEmpleado();

                // Blocks the sale only when employees exist, the setting requires one and none is
                // active. With zero employees the setting has no effect.
                if (hasEmployees && repository.getConfiguracion().isEmployeeRequired() && activeEmployee == null) {
                    showMessage(getString(R.string.inicio_mensaje_empleado_obligatorio_error));
                    return;
                }

                // Adding is allowed while daysUntilToday returns more than -7. For example, -6
                // passes, while -7 or lower shows the expired dialog instead.
                if(AppUtils.daysUntilToday(repository.getExpirationDate())>-7) {
                    if(!quickSale) {
                        openAddArticle(article);
                    } else {
                        try {
                            // Quick sale adds exactly one unit, so the line total equals the
                            // price: a price of 12.5 gives a total of 12.5. The note is an empty
                            // string.
                            quantity = 1.0;
                            total = article.getPrice()*quantity;
                            repository.addArticleToSale(article.getId(), categoryId, quantity, total, "");
                            updateStatusBar(categoryId);
                        } catch (Exception ex) {
                            showMessage(getString(R.string.inicio_mensaje_agregar_venta_error));
                        }
                    }
                } else {
                    showExpiredDialog();
                }
            }
        }
    }

    /*
    PUSH TOKEN SUPPORT
     */

    class TokenHelper extends PushTokenSupport {
        /**
         * Hands the repository to the base class, which fetches the push token when onResume calls
         * fetchPushToken.
         */
        TokenHelper(PosRepository repository) {
            super(repository);
        }

        /**
         * The new token is stored first so that sendPushToken can read it from the repository's
         * preferences.
         */
        @Override
        protected void onTokenReceived(String token) {
            saveToken(token);
            sendPushToken();
        }
    }

    /*
        ACTIVIDADES
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the receivers and views are set up before the repository, the
        // settings and the adapters are created, and the channel is chosen only after
        // selectCategoryButton exists because setCategory writes to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio);
        // All three receivers are registered as not exported, so broadcasts from other apps are
        // not received. onDestroy unregisters them.
        ContextCompat.registerReceiver(this, newTokenReceiver, new IntentFilter("INTENT_FILTER_NUEVO_TOKEN"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, orderNotificationReceiver, new IntentFilter("INTENT_FILTER_NOTIFICACION_PEDIDO"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, expirationReceiver, new IntentFilter("INTENT_FILTER_NOTIFICACION_VIGENCIA"), ContextCompat.RECEIVER_NOT_EXPORTED);
        actionBar = getSupportActionBar();
        groupRecyclerView = findViewById(R.id.grupo_recycler_view);
        // With a section list in the layout, the list uses a vertical linear manager with
        // dividers. Otherwise the action bar's home button, handled in onOptionsItemSelected,
        // picks sections.
        if(groupRecyclerView!=null) {
            groupLayoutManager = new LinearLayoutManager(this);
            groupRecyclerView.setLayoutManager(groupLayoutManager);
            groupRecyclerView.addItemDecoration( new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_down);
        }
        selectCategoryButton = findViewById(R.id.inicio_seleccionar_canal_button);
        selectCategoryButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                selectCategory();
            }
        });
        // The RestController gets this activity as its context. The sync callbacks are passed
        // separately in each call.
        restController = new RestController(this);
        terminalId = AppUtils.getAndroidId(getContentResolver());
        terminalKey = AppUtils.getDeviceName(getContentResolver());
        // The repository must exist before the settings, the token helper and the adapters, which
        // all read from it.
        repository = new PosRepository();
        PosSettings settings = repository.getConfiguracion();
        pushTokenSupport = new TokenHelper(repository);

        quickSale = settings.isQuickSaleEnabled();
        articleRecyclerView = (RecyclerView) findViewById(R.id.articulo_recycler_view);
        // Grid mode uses the configured column count; list mode is a one-column staggered grid.
        articleLayoutManager = (settings.isGridView()) ? (new StaggeredGridLayoutManager(settings.getGridColumns(), StaggeredGridLayoutManager.VERTICAL)) : (new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        articleRecyclerView.setLayoutManager(articleLayoutManager);

        // Dividers are added only in list mode, where rows sit directly under each other.
        if(!settings.isGridView()) {
            articleRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }

        articleAdapter = new ArticuloAdapter(repository.getArticles(), new ArticleClickListener(), settings.isGridView());
        articleRecyclerView.setAdapter(articleAdapter);
        // The group adapter shares the section array of the article adapter, so section positions
        // match the article list.
        groupAdapter = new GrupoAdapter(articleAdapter.getSections(), new GroupSelectionListener());
        if(groupRecyclerView!=null) groupRecyclerView.setAdapter(groupAdapter);
        itemCountTextView = (TextView) findViewById(R.id.inicio_narticulos_canal_textview);
        totalTextView = (TextView) findViewById(R.id.inicio_total_canal_textview);
        totalsLayout = (LinearLayout) findViewById(R.id.inicio_barra_estado_layout);
        // The totals and the status bar refer to the same view. When updateStatusBar hides the
        // totals, the clickable bar is hidden too.
        statusBarLayout = (LinearLayout) findViewById(R.id.inicio_barra_estado_layout);
        statusBarLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                openCategory(categoryId);
            }
        });
        categories = repository.getCategories();
        Category category = null;
        // With sections enabled, a channel is taken only when exactly one active sale with status
        // 1 exists, and the channel is that sale's first tag. Without sections the first category
        // is used.
        if(settings.isSectionsEnabled()) {
            Tag status = repository.findEstadoTicket(1L);
            RealmResults<Session> openSales = repository.getSalesByStatus(status).where().equalTo("activo", Boolean.TRUE).findAll();
            if(openSales.size()==1) {
                category = openSales.first().getFirstTag();
            }
        } else {
            // Expects at least one category, since first() on an empty result throws.
            category = categories.first();
        }
        // If no channel came out of the rules above, the first category is set and the channel
        // selector is opened so the user can choose.
        if(category!=null) {
            setCategory(category.getId());
        } else {
            setCategory(categories.first().getId());
            selectCategory();
        }
        ordersFab = findViewById(R.id.inicio_mostrar_pedidos_fab);
        ordersFab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                openOrders();
            }
        });
        ordersStatusLayout = findViewById(R.id.inicio_pedidos_estado_layout);
        ordersStatusLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The orders status bar opens orders only while a network is available.
                if(ConnectionUtils.isNetworkAvailable())
                    openOrders();
            }
        });
        connectionStatusLayout = findViewById(R.id.inicio_conexion_estado_layout);
        // The progress dialog must exist before autoSync, because the sync callbacks show and
        // dismiss it.
        progressDialog = new ProgressDialog(InicioActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        if(autoSyncEnabled)
            autoSync();
        searchHandler = new Handler();

        // The first expiration check runs after 1 ms; checkRunnable then repeats itself every 15
        // minutes.
        checkHandler.postDelayed(checkRunnable, 1);
    }

    @Override
    protected void onResume() {
        // Rereads the settings that other screens may have changed, then handles the extras of the
        // current intent.
        super.onResume();
        //Modo de uso habilitado
        PosSettings settings = repository.getConfiguracion();
        quickSale = settings.isQuickSaleEnabled();
        ordersEnabled = settings.isOpenForOrders();

        //Pedido callback
        if(getIntent().hasExtra("com.telrirex.vendeya.notificacion.PEDIDOKEY")) {
            getIntent().removeExtra("com.telrirex.vendeya.notificacion.PEDIDOKEY");
            openOrders();
        }

        //Actualizar fecha de vigencia si se encuentre la llave
        if(getIntent().hasExtra("com.telrirex.vendeya.notificacion.VIGENCIAKEY")) {
            getIntent().removeExtra("com.telrirex.vendeya.notificacion.VIGENCIAKEY");
            String value = getIntent().getStringExtra("vigencia");
            Date vigencia = AppUtils.parseDateWithPattern(value, "yyyy-MM-dd");
            saveExpirationDate(vigencia);
        }

        // Registers this activity for network changes; onDestroy clears it.
        VendeYAApplication.getInstance().setConnectivityListener(this);
        invalidateOptionsMenu();
        //Token push
        pushTokenSupport.fetchPushToken();

        // The button is shown only if a new order arrived since the last openOrders, and
        // toggleOrdersFab does nothing when orders are disabled.
        toggleOrdersFab(showOrdersFab); // Mostrar u ocultar el boton flotante de pedidos

        updateConnectionStatus(ConnectionUtils.isNetworkAvailable());

        // If the activity returns more than 15 minutes after the last check, for example after 20
        // minutes, the pending run is removed and a new one starts after 1 ms, so only one loop
        // stays scheduled.
        if(lastCheck!=null) {
            Date now = new Date();
            if(now.getTime() - lastCheck.getTime() > checkInterval) {
                checkHandler.removeCallbacks(checkRunnable);
                checkHandler.postDelayed(checkRunnable, 1);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume reads the extras of the newest notification.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results 1, 2 and 3 come back from sale-related screens and always end with the channel
        // being set again.
        if (resultCode == 2
                || resultCode == 3
                || resultCode == 1) {

            if (
                    resultCode == 3 ||
                    resultCode == 2
                    ) {
                if (resultCode == 3) showMessage(getString(R.string.inicio_mensaje_ticket_finalizado));
                if (resultCode == 2) showMessage(getString(R.string.inicio_mensaje_ticket_eliminado));
                // Sync runs after a ticket is finished or deleted, and only if no active sale
                // remains on the channel.
                if (autoSyncEnabled && repository.findActivePedidoByCanal(categoryId) == null) autoSync();  //Siempre al termina un pedido, sincronizar si la opcion esta seleccionada
            }
            // With sections enabled the screen follows the first tag of the channel's open sale
            // (status 1). Otherwise it stays on the current channel.
            Session sale = repository.findActivePedidoByCanal(categoryId);
            Category category = null;

            // Secciones activadas y una sola venta abierta
            if (repository.getConfiguracion().isSectionsEnabled()) {
                if (sale != null && sale.getFirstReminder().getId() == 1L) { //Abierta
                    category = sale.getFirstTag();
                }
            } else {// Si no estan activadas las secciones, se queda en la seleccionada
                category = repository.findCanalById(categoryId);
            }

            // When no channel is found, the current id is kept and the selector opens.
            if (category != null) {
                setCategory(category.getId());
            } else {
                setCategory(categoryId);
                selectCategory();
            }
        }

        // Result 4 uses the CANALID extra when present and otherwise falls back to the first
        // category.
        if (resultCode == 4) {
            long canalId;
            if(data.hasExtra("com.telrirex.vendeya.CANALID")) {
                canalId = data.getLongExtra("com.telrirex.vendeya.CANALID", 0L);
            } else {
                canalId = repository.getCategories().first().getId();
            }
            categoryId = canalId;
            setCategory(canalId);
            updateStatusBar(categoryId);
        }

        // Result 5 comes from the channel selector with the chosen CANALID. A missing extra gives
        // 0.
        if (resultCode == 5) {
            categoryId = data.getLongExtra("com.telrirex.vendeya.CANALID", 0L);
            setCategory(categoryId);
        }

        // Result 6 sets automatic sync from its extra; a missing extra turns it off.
        if (resultCode == 6) {
            autoSyncEnabled = data.getBooleanExtra("com.telrirex.vendeya.SINCRONIZADOAUTOMATICO", false);
        }

        // The NIP screen returns 11 for full access, 13 for read-only and 12 for a failed NIP.
        // Request 100 opens inventory in the matching mode.
        if (requestCode == 100) {

            if(resultCode == 11) {
                Intent in = new Intent(this, InventarioActivity.class);
                in.putExtra("com.telrirex.vendeya.GERENTEREADONLY", false);
                startActivity(in);
            }

            if(resultCode == 13) {
                Intent in = new Intent(this, InventarioActivity.class);
                in.putExtra("com.telrirex.vendeya.GERENTEREADONLY", true);
                startActivity(in);
            }

            if (resultCode == 12)
                showMessage(getString(R.string.nip_fail_label));

        }

        // Request 200 applies the same 11/13/12 handling to the expenses screen.
        if (requestCode == 200) {

            if (resultCode == 11) {
                Intent in = new Intent(this, GastosActivity.class);
                in.putExtra("com.telrirex.vendeya.GERENTEREADONLY", false);
                startActivity(in);
            }

            if (resultCode == 13) {
                Intent in = new Intent(this, GastosActivity.class);
                in.putExtra("com.telrirex.vendeya.GERENTEREADONLY", true);
                startActivity(in);
            }

            if (resultCode == 12)
                showMessage(getString(R.string.nip_fail_label));

        }

        // Request 400 applies the same handling to the settings screen.
        if (requestCode == 400) {

            if (resultCode == 11) {
                Intent in = new Intent(this, ConfiguracionActivity.class);
                in.putExtra("com.telrirex.vendeya.GERENTEREADONLY", false);
                startActivity(in);
            }

            if (resultCode == 13) {
                Intent in = new Intent(this, ConfiguracionActivity.class);
                in.putExtra("com.telrirex.vendeya.GERENTEREADONLY", true);
                startActivity(in);
            }

            if (resultCode == 12)
                showMessage(getString(R.string.nip_fail_label));

        }

        // Request 600 forwards the role id returned by the NIP screen, defaulting to 0, to the
        // business screen.
        if (requestCode == 600) {

            if (resultCode == 11) {

                Integer role_id = data.getIntExtra("com.telrirex.vendeya.ROLEID", 0);

                Intent in = new Intent(this, MiNegocioActivity.class);
                in.putExtra("com.telrirex.vendeya.ROLEID", role_id);
                startActivity(in);
            }

            if (resultCode == 12)
                showMessage(getString(R.string.nip_fail_label));
        }

        // Empleados en activity result
        if (requestCode == 700) {

            // A valid NIP result is looked up again to find the employee. An unknown NIP changes
            // nothing, and a repository failure shows a toast.
            if(resultCode == 11) {

                try {

                    String nip = data.getStringExtra("com.telrirex.vendeya.NIP");
                    Category2 employee = repository.findEmployeeByNip(nip);

                    if (employee != null) {
                        repository.activateEmployee(employee);
                        invalidateOptionsMenu();
                    }

                } catch (Exception ex) {
                    showMessage(getString(R.string.inicio_mensaje_empleado_activar_error));
                }
            }

            if (resultCode == 12)
                showMessage(getString(R.string.nip_fail_label));
        }

        if (requestCode == 1000) {

            // After the NIP check the sales screen opens with request 1, so its result goes
            // through the channel refresh at the top of this method.
            if (resultCode == 11) {
                startActivityForResult(new Intent(this, VentasActivity.class), 1);
            }

            if (resultCode == 12)
                showMessage(getString(R.string.nip_fail_label));

        }
        if (requestCode == 1001) {

            // The receivables screen opens the same way with request 1.
            if (resultCode == 11) {
                startActivityForResult(new Intent(this, VentasPorCobrarActivity.class), 1);
            }

            if (resultCode == 12)
                showMessage(getString(R.string.nip_fail_label));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilt on every invalidateOptionsMenu call, so the menu tracks the settings, the active
        // employee and the expiration date.
        getMenuInflater().inflate(R.menu.principal, menu);

        PosSettings settings = repository.getConfiguracion();

        if (settings.isOpenForOrders()) {
            menu.findItem(R.id.menu_principal_accion_pedidos).setVisible(true);
        } else {
            menu.findItem(R.id.menu_principal_accion_pedidos).setVisible(false);
        }

        boolean existenEmpleados = repository.findEmpleadosSorted().size() > 0 ;

        MenuItem employeeItem = menu.findItem(R.id.boton_principal_accion_empleado);

        // When employees exist, the active employee's name is the subtitle and the employee icon
        // shows whether anyone is active. In portrait the title is made smaller to leave room.
        if(existenEmpleados) {

            //Si hay empleados, mostrar el activo como subtitulo
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                actionBar.setTitle(Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>"));
            } else {
                actionBar.setTitle(Html.fromHtml(getString(R.string.app_name)));
            }

            Category2 activo = repository.findActiveEmpleado();

            if(activo!=null) {
                employeeItem.setIcon(R.drawable.ic_action_empleado_activo);
                actionBar.setSubtitle(activo.getName());
            } else {
                employeeItem.setIcon(R.drawable.ic_action_empleado);
                actionBar.setSubtitle("");
            }

        } else {
            actionBar.setTitle(Html.fromHtml(getString(R.string.app_name)));
            actionBar.setSubtitle("");
        }

        employeeItem.setVisible(existenEmpleados);

        // The business item shows a warning icon when daysUntilToday is below 1, for example 0.
        if (AppUtils.daysUntilToday(repository.getExpirationDate()) < 1) {
            menu.findItem(R.id.menu_principal_accion_mi_negocio).setIcon(R.drawable.ic_alert_warning);
        } else {
            menu.findItem(R.id.menu_principal_accion_mi_negocio).setIcon(null);
        }

        // In scanner mode the item only shows the active icon and is disabled; scans arrive
        // through dispatchKeyEvent.
        if(repository.getConfiguracion().isScannerEnabled()) menu.findItem(R.id.boton_principal_accion_scanner).setIcon(R.drawable.ic_action_scanner_activo).setEnabled(false);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.boton_principal_accion_buscar).getActionView();
        // The search view is replaced each time the menu is rebuilt, and dispatchKeyEvent reads
        // the current one.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query searches at once, without the delay.
                articleAdapter.updateArticles(repository.searchArticles(query));
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {

                // Each keystroke cancels the pending search and schedules a new one after 400 ms.
                // Typing "abc" quickly therefore runs a single search for "abc".
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        articleAdapter.updateArticles(repository.searchArticles(newText));
                    }
                }, 400); // 400 milleseconds
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate and onResume set up: the network listener, the three receivers and
        // the check loop.
        VendeYAApplication.getInstance().clearConnectivityListener(this);
        super.onDestroy();
        unregisterReceiver(expirationReceiver);
        unregisterReceiver(orderNotificationReceiver);
        unregisterReceiver(newTokenReceiver);
        checkHandler.removeCallbacks(checkRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All six pending counts are computed on every menu selection; only the update and unlink
        // items use them.
        long pendingSales = repository.findVentasPendientes().size();
        long pendingSaleDetails = repository.getUnsyncedSaleDetails().size();
        long pendingOrders = repository.findUnsyncedPedidos().size();

        long pendingClients = repository.findUnsyncedClientes().size();
        long pendingInventory = repository.findUnsyncedProductos().size();
        long pendingExpenses = repository.findGastosPendientes().size();

        int id = item.getItemId();
        AlertDialog.Builder builder;
        Intent i;
        switch (id) {
            case android.R.id.home:
                //region SELECCIONAR GROUP POSITION
                final SparseArray sections = articleAdapter.getSections();
                int size = sections.size();
                CharSequence[] titles = new CharSequence[size];
                for (int k=0; k<size; k ++) {
                    titles[k] = ((RealmSectionedAdapter.Section) sections.valueAt(k)).getTitle();
                }
                builder = new AlertDialog.Builder(this);
                builder.setTitle(MessageLabels.getInstance().formatSearchByTitle());
                builder.setItems(titles, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PosSettings settings = repository.getConfiguracion();

                        if(settings.isGridView()) {
                            articleLayoutManager = new StaggeredGridLayoutManager(settings.getGridColumns(), StaggeredGridLayoutManager.VERTICAL);
                        } else {
                            articleLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                        }

                        RealmSectionedAdapter.Section sectionBD = (RealmSectionedAdapter.Section) sections.valueAt(which);
                        articleLayoutManager.scrollToPosition(sectionBD.position);
                        articleRecyclerView.setLayoutManager(articleLayoutManager);
                    }
                });
                builder.create().show();
                //endregion
                break;
            case R.id.menu_principal_accion_mi_negocio:
                // Opens the NIP screen for the business section; the result arrives as request
                // 600.
                i = new Intent(this, NipActivity.class);
                i.putExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", false);
                i.putExtra("com.telrirex.vendeya.SECCIONID", 1600);
                startActivityForResult(i, 600);
                break;
            case R.id.boton_principal_accion_empleado:

                //Si hay un empleado activo, desactivarlo
                if(repository.findActiveEmpleado()!=null) {
                    repository.deactivateEmployee();
                    invalidateOptionsMenu();
                    showMessage(getString(R.string.inicio_mensaje_empleado_desactivado));
                } else {
                    i = new Intent(this, NipActivity.class);
                    i.putExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", false);
                    i.putExtra("com.telrirex.vendeya.NIPMODEL", 102);
                    startActivityForResult(i, 700);
                }

                break;
            case R.id.boton_principal_accion_scanner:

                // The scanner item applies the same employee and expiration rules as tapping an
                // article.
                boolean existenEmpleados = repository.findEmpleadosSorted().size() > 0 ;

                Category2 empleadoActualizado = repository.findActiveEmpleado();
                if (!existenEmpleados || !repository.getConfiguracion().isEmployeeRequired() || empleadoActualizado != null) {
                    if(AppUtils.daysUntilToday(repository.getExpirationDate())>-7) {
                        i = new Intent(this, ScannerAgregarArticuloActivity.class);
                        i.putExtra("com.telrirex.vendeya.CANALID", categoryId);
                        startActivityForResult(i, 1);
                    } else {
                        showExpiredDialog();
                    }
                } else {
                    showMessage(getString(R.string.inicio_mensaje_empleado_obligatorio_error));
                }
                break;
            case R.id.menu_principal_accion_actualizar:
                //region ACTUALIZAR
                if(pendingSaleDetails==0 && pendingSales==0) {
                    if(pendingOrders==0) {
                        if(pendingClients==0) {
                            if( pendingInventory==0) {
                                if (pendingExpenses == 0) {
                                    String message = MessageLabels.getInstance().formatUpdateMessage();
                                    builder = new AlertDialog.Builder(this)
                                            .setTitle(R.string.dialogo_actualizar_titulo)
                                            .setMessage(message)
                                            .setPositiveButton(R.string.dialog_boton_si, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Confirming starts the download chain with
                                                    // getCatalogs; onProgress runs the later steps.
                                                    updateData();
                                                }
                                            })
                                            .setNegativeButton(R.string.dialog_boton_no, null);
                                    builder.create().show();
                                } else {
                                    showMessage(getString(R.string.inicio_mensaje_actualizar_menu_gastos_por_sincronizar));
                                }
                            } else {
                                showMessage(getString(R.string.inicio_mensaje_actualizar_menu_inventario_por_sincronizar));
                            }
                        } else {
                            showMessage(getString(R.string.inicio_mensaje_actualizar_menu_clientes_por_sincronizar));
                        }
                    } else {
                        showMessage(getString(R.string.inicio_mensaje_desasociar_pedidos_por_sincronizar));
                    }
                } else {
                    showMessage(getString(R.string.inicio_mensaje_actualizar_menu_venta_por_sincronizar));
                }
                //endregion
                break;
            case R.id.menu_principal_accion_desasociar:
                // Unlinking uses the same order of pending checks, each with its own unlink
                // message.
                if(pendingSaleDetails==0 && pendingSales==0) {
                    if(pendingOrders==0) {
                        if(pendingClients==0) {
                            if( pendingInventory==0) {
                                if (pendingExpenses == 0) {
                                    String message = getString(R.string.dialogo_desasociar_mensaje);
                                    builder = new AlertDialog.Builder(this)
                                            .setTitle(R.string.dialogo_desasociar_titulo)
                                            .setMessage(message)
                                            .setPositiveButton(R.string.dialog_boton_si, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    unlinkTerminal();
                                                }
                                            })
                                            .setNegativeButton(R.string.dialog_boton_no, null);
                                    builder.create().show();
                                } else {
                                    showMessage(getString(R.string.inicio_mensaje_desasociar_gastos_por_sincronizar));
                                }
                            } else {
                                showMessage(getString(R.string.inicio_mensaje_desasociar_inventario_por_sincronizar));
                            }
                        } else {
                            showMessage(getString(R.string.inicio_mensaje_desasociar_clientes_por_sincronizar));
                        }
                    } else {
                        showMessage(getString(R.string.inicio_mensaje_desasociar_pedidos_por_sincronizar));
                    }
                } else {
                    showMessage(getString(R.string.inicio_mensaje_desasociar_venta_por_sincronizar));
                }
                break;

            case R.id.menu_principal_accion_ventas:

                // The NIP check for sales applies only when managers exist and sales are
                // restricted.
                if (repository.hasManagers() && repository.getConfiguracion().isRestrictSales()) {
                    i = new Intent(this, NipActivity.class);
                    i.putExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", false);
                    i.putExtra("com.telrirex.vendeya.SECCIONID", 1099);
                    startActivityForResult(i, 1000);
                } else {
                    Intent intent = new Intent(this, VentasActivity.class);
                    startActivityForResult(intent, 1);
                }

                break;

            case R.id.menu_principal_accion_ventas_por_cobrar:

                Intent intent = new Intent(this, VentasPorCobrarActivity.class);
                startActivityForResult(intent, 1);
                break;

            case R.id.menu_principal_accion_inventarios:
                i = new Intent(this, NipActivity.class);
                i.putExtra("com.telrirex.vendeya.SECCIONID", 1100);
                startActivityForResult(i, 100);
                break;
            case R.id.menu_principal_accion_gastos:
                i = new Intent(this, NipActivity.class);
                i.putExtra("com.telrirex.vendeya.SECCIONID", 1200);
                startActivityForResult(i, 200);
                break;
            case R.id.menu_principal_accion_configuracion:
                // Without managers the settings screen opens directly, with no NIP result to
                // handle.
                if (!repository.hasManagers()) {
                    i = new Intent(this, ConfiguracionActivity.class);
                    startActivity(i);
                } else {
                    i = new Intent(this, NipActivity.class);
                    i.putExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", false);
                    i.putExtra("com.telrirex.vendeya.SECCIONID", 1099);
                    startActivityForResult(i, 400);
                }
                break;
            case R.id.menu_principal_accion_clientes:
                i = new Intent(this, ClientesActivity.class);
                startActivity(i);
                break;
            case R.id.menu_principal_accion_pedidos:
                openOrders();
                break;
            case R.id.menu_principal_accion_acerca_de:
                i = new Intent(this, AcercaDeActivity.class);
                startActivity(i);
                break;
            case R.id.menu_principal_accion_ayuda:
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pos.example/panel/ayuda"));
                startActivity(i);
                break;
            case R.id.menu_principal_accion_punto_impresion:
                i = new Intent(this, PuntoImpresionActivity.class);
                startActivity(i);
                break;
        }
        // Returns true for every item, including ones the switch does not handle.
        return true;
    }

    /*
        MISC
     */

    private void sendPushToken() {
        // Sends only when stored preferences exist and their token is not yet registered.
        // Completion code 16 then marks it registered.
        Flag token = repository.getPreferencias();
        if(token!=null && !token.isTokenRegistrado()) {
            restController.syncToken(terminalId, token.getToken(), this);
        }
    }

    private void saveExpirationDate(Date date) {
        repository.setExpirationDate(date);
    }

    /**
     * Does nothing when orders are disabled, so the button keeps whatever state it had.
     */
    private void toggleOrdersFab(boolean show) {
        if(repository.getConfiguracion().isOpenForOrders())
            if(show)
                ordersFab.show();
            else
                ordersFab.hide();
    }

    /**
     * Sync starts only when a network is available and automatic sync is on.
     */
    private void autoSync () {
        if(ConnectionUtils.isNetworkAvailable() && autoSyncEnabled) {
            syncRequested = false;
            startSync();
        }
    }

    private void onNewOrder() {
        showOrdersFab = true; // Mostrar el boton flotante
        toggleOrdersFab(true);
    }

    private void openOrders() {
        // Clears the flag, so the next onResume hides the button.
        showOrdersFab = false;
        Intent i = new Intent(this, PedidosActivity.class);
        startActivity(i);
    }

    /**
     * Detaches the article adapter before clearAll so the list stops showing data that is being
     * cleared. It then clears the stored branch and timer and turns off auto sync before moving to
     * registration and finishing. Any exception along the way becomes a toast.
     */
    public void unlinkTerminal () {
        try {
            articleRecyclerView.setAdapter(null);
            repository.clearAll();
            AppUtils.clearStoredBranch(this);
            AppUtils.clearLastTimerRun(this);
            autoSyncEnabled = false;
            showMessage(getString(R.string.inicio_mensaje_terminal_desasociada));
            Intent i = new Intent(this, RegistrarTerminalActivity.class);
            startActivity(i);
            finish();
            unregisterTerminal();
        } catch (Exception ex) {
            showMessage(getString(R.string.inicio_mensaje_terminal_desasociada_error));
        }
    }

    public void updateStatusBar(long canalId) {
        // Quantity is the sum of the "cantidad" field over the sale's lines, so lines of 2 and 1.5
        // show 3.5. With no active sale the whole bar is hidden.
        Session sale = repository.findActivePedidoByCanal(canalId);
        if(sale!=null) {
            double quantity = repository.findLineasByFolio(sale.getUuid()).sum("cantidad").doubleValue();
            double total = sale.getCompletedHours();
            itemCountTextView.setText(MessageLabels.getInstance().formatAmount(quantity));
            totalTextView.setText("Total: " + AppUtils.formatNumber(total, "$###,##0.##"));
            totalsLayout.setVisibility(View.VISIBLE);
        } else totalsLayout.setVisibility(View.GONE);
    }

    /**
     *
     * @param article Articulo a agregar
     */
    public void openAddArticle(Order article) {
        // The article id is sent as a string. The screen answers through onActivityResult with
        // request 1.
        Intent i = new Intent(this, AgregarArticuloActivity.class);
        i.putExtra("com.telrirex.vendeya.ARTICULOID", ""+article.getId());
        i.putExtra("com.telrirex.vendeya.CANALID", categoryId);
        startActivityForResult(i, 1);
    }

    /**
     * Opens the channel choice; SeleccionarCanalActivity answers with result 5 and CANALID.
     */
    public void selectCategory() {
        // The current channel is passed under the "canalId" key.
        Intent i = new Intent(this, SeleccionarCanalActivity.class);
        i.putExtra("canalId", categoryId);
        startActivityForResult(i, 1);
    }

    public void openCategory(long canalId) {
        Intent i = new Intent(this, CanalActivity.class);
        i.putExtra("com.telrirex.vendeya.CANALID", canalId);
        startActivityForResult(i, 1);
    }

    /**
     * Requires an existing channel id, because the name is read straight from the lookup. It also
     * refreshes the status bar for the new channel.
     */
    public void setCategory(Long canalId) {
        categoryId = canalId;
        Category category = repository.findCanalById(categoryId);
        selectCategoryButton.setText(category.getName());
        updateStatusBar(categoryId);
    }

    /*
        Dialogo requerido para indicar que la vigencia del negocio ha vencido
     */

    AlertDialog expiredDialog = null;
    /**
     * The dialog is built once and reused. The isShowing check stops the timer and a tap from
     * opening it twice.
     */
    public void showExpiredDialog() {
        if(expiredDialog==null) {
            expiredDialog = new AlertDialog.Builder(this).create();
            expiredDialog.setTitle(getString(R.string.dialogo_negocio_vencido_titulo));
            expiredDialog.setMessage(getString(R.string.dialogo_negocio_vencido_mensaje));

            expiredDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            expiredDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.renovar), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pos.example/manual/comoPagarVideo"));
                    startActivity(i);
                }
            });

            // Only the buttons close the dialog, not a touch outside it.
            expiredDialog.setCanceledOnTouchOutside(false);
        }
        if(expiredDialog!=null&&!expiredDialog.isShowing())
            expiredDialog.show();
    }

    /*
    KEVENT
     */

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Without scanner mode every key goes through normal dispatch.
        if (!repository.getConfiguracion().isScannerEnabled()) {
            return super.dispatchKeyEvent(event);
        }
        // Only react to one event
        if (event.getAction() != KeyEvent.ACTION_UP) {
            // Only key-up events are handled, so each key press is counted once.
            return super.dispatchKeyEvent(event);
        }
        int keyCode = event.getKeyCode();

        //This is the core functionality, we track keyboard input into a string
        char pressedKey = (char) event.getUnicodeChar(event.getMetaState());

        // Collect letters, digits and '-'
        if (Character.isLetter(pressedKey) || Character.isDigit(pressedKey) || pressedKey == '-') {
            // Only the append depends on the search view being collapsed, so typing into an open
            // search is not captured.
            if(searchView.isIconified())
            scannedCode.append(pressedKey);
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {

            // The buffer is read and cleared before the lookup, so the next scan starts empty.
            // Enter with the search open leaves the buffer as it is.
            if(searchView.isIconified()) {

                String code = scannedCode.toString();

                scannedCode.delete(0, scannedCode.length());

                if (code.length() > 0) {
                    Order article = repository.findArticuloByCodigo(code);
                    if(article!=null) {
                        Session sale = repository.findActivePedidoByCanal(categoryId);
                        // A sale whose first reminder has id 3 blocks the scan without a message,
                        // as a tap would.
                        if(sale==null || sale.getFirstReminder().getId() != 3L){
                            if(!quickSale) {
                                showMessage(code);
                                openAddArticle(article);
                            } else {
                                showMessage(code + " : " + article.getName());
                                try {
                                    double quantity = 1.0;
                                    double total = article.getPrice()*quantity;
                                    repository.addArticleToSale(article.getId(), categoryId, quantity, total, "");
                                    updateStatusBar(categoryId);
                                } catch (Exception ex) {
                                    showMessage(getString(R.string.inicio_mensaje_agregar_venta_error));
                                }
                            }
                        }
                    } else {
                        // An unknown code shows a dialog with that code instead of a short toast.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Error");
                        TextView messageView = new TextView(this);
                        messageView.setText(MessageLabels.getInstance().formatCodeNotFound(code));
                        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
                        messageView.setTextColor(getResources().getColor(R.color.colorWarning));
                        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        builder.setView(messageView);
                        builder.setCancelable(true);
                        builder.create().show();
                    }
                }
            }
            // Enter is consumed without normal dispatch whenever scanner mode is on.
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    /*
        NETWORK
     */

    public void onConnectionChecked(boolean isConnected) {
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        // Connectivity changes only reset the sync request flag here; no sync starts from this
        // method.
        if (isConnected && autoSyncEnabled) {
            syncRequested = false;
        }
        // The offline alert appears only when orders are enabled, so any other case reports the
        // connection as up.
        if(ordersEnabled&&!isConnected){
            ConnectionUtils.showNoConnectionAlert(this);
            updateConnectionStatus(false);
        } else {
            updateConnectionStatus(true);
        }
    }

    private void updateConnectionStatus(final boolean connected) {
        // Posted to the UI thread so this can be called from network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With orders enabled and online, the orders bar shows; with orders enabled and
                // offline, only the connection warning shows; with orders disabled, both are
                // hidden.
                if(ordersEnabled) {
                    if (!connected)
                    {
                        ordersStatusLayout.setVisibility(View.GONE);
                        connectionStatusLayout.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        ordersStatusLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    ordersStatusLayout.setVisibility(View.GONE);
                }
                connectionStatusLayout.setVisibility(View.GONE);
            }
        });
    }

    public void unregisterTerminal() {
        // Sends the unassociate request after local data is already cleared in unlinkTerminal.
        restController.unassociateTerminal(terminalId, this);
    }

    /*
    * RECEIVE SYNC RESPONSE
    * */

    @Override
    public void onStart(int requestCode, String result) {

        // Each chain step shows its own message on the shared progress dialog; codes not listed
        // show nothing.
        if(2==requestCode) {
            progressDialog.setMessage(MessageLabels.getInstance().formatLoadingMenu());
            progressDialog.show();
        }

        if(3==requestCode) {
            progressDialog.setMessage(getString(R.string.inicio_mensaje_descargando_datos));
            progressDialog.show();
        }

        if(5==requestCode) {
            progressDialog.setMessage(getString(R.string.inicio_mensaje_descargando_clientes));
            progressDialog.show();
        }

        if(12==requestCode){
            progressDialog.setMessage(getString(R.string.inicio_mensaje_descargando_empleados));
            progressDialog.show();
        }

        if(6==requestCode) {
            progressDialog.setMessage(getString(R.string.inicio_mensaje_descargando_gerentes));
            progressDialog.show();
        }

        if(7==requestCode) {
            progressDialog.setMessage(getString(R.string.inicio_mensaje_descargando_inventario));
            progressDialog.show();
        }

        if(8==requestCode) {
            progressDialog.setMessage(getString(R.string.inicio_mensaje_descargando_gastoconceptos));
            progressDialog.show();
        }

        if(9==requestCode) {
            progressDialog.setMessage(getString(R.string.inicio_mensaje_descargando_ticketsporcobrar));
            progressDialog.show();
        }

    }

    @Override
    public void onProgress(int requestCode, String result) {

        // Each completion starts the next download: 2 downloads data, 3 clients, 5 employees, 12
        // managers, 6 inventory, 7 expense concepts and 8 receivables, and 9 ends the chain. Code
        // 2 also reloads the article list.
        if(2==requestCode){
            articleAdapter.updateArticles(repository.getArticles());
            updateStatusBar(categoryId);
            downloadData();
        }
        if(3==requestCode){
            downloadClients();
        }
        if(5==requestCode) {
            downloadEmployees();
        }
        if(12==requestCode){
            downloadManagers();
        }

        if(6==requestCode){
            downloadInventory();
        }
        if(7==requestCode){ // Inventario
            downloadExpenseConcepts();
        }

        if (8==requestCode) { // Conceptos de gasto
            downloadReceivables();
        }

        if (9==requestCode) { // Tickets por cobrar
            // Stores the count of collectable sales, closes the progress dialog, confirms the
            // update and refreshes the menu.
            AppUtils.saveReceivablesCount(repository.findVentasCobrables().size(), this);

            progressDialog.dismiss();

            showMessage(getString(R.string.inicio_mensaje_actualzacion_correcta));
            invalidateOptionsMenu();
        }

        // The server has accepted the token, so it is marked as registered and sendPushToken will
        // not resend it.
        if(16==requestCode) { //Registrar push notification token
            repository.setTokenRegistrado(); //Marcar como enviado el token
            showMessage(getString(R.string.token_sincronizado_correctamente_mensaje));
        }

        // Stores the time of this check for checkActivation, refreshes the menu icon, and shows
        // the expired dialog when fewer than 1 day is left.
        if (17==requestCode) { // Validar vigencia
            AppUtils.storeCurrentTimerRun(this);
            Date fecha = repository.getExpirationDate();
            invalidateOptionsMenu();
            if(AppUtils.daysUntilToday(fecha)<1) {
                showExpiredDialog();
            }
        }

    }

    /**
     * Busy state is shown through the progress dialog in onStart.
     */
    @Override
    public void setBusy(boolean busy) {
    }

    /**
     * Closes the progress dialog so a failed step does not leave it showing.
     */
    public void onRequestFailed(String message) {
        progressDialog.dismiss();
        showMessage(message);
    }

    @Override
    public void onNetworkError(VolleyError error) {
        showRequestError(error);
    }

    /**
     * Volley's NoConnectionError is a subclass of NetworkError, so the order matters: the more
     * specific message is picked first. Any other error type closes the dialog without a message.
     */
    public void showRequestError(VolleyError error) {
        progressDialog.dismiss();

        int strError = -1;

        if(error instanceof TimeoutError) {
            strError = R.string.process_error_timeout;
        } else if(error instanceof NoConnectionError) {
            strError = R.string.process_error_noconection_error;
        } else if(error instanceof AuthFailureError) {
            strError = R.string.process_error_authfailure_error;
        } else if(error instanceof ServerError) {
            strError = R.string.process_error_server_error;
        } else if(error instanceof NetworkError) {
            strError = R.string.process_error_network_error;
        } else if(error instanceof ParseError) {
            strError = R.string.process_error_parse_error;
        }

        if (strError != -1 ) {
            showMessage(getString(strError));
        }
    }

    private void downloadClients(){
        // Each download passes this activity as its callback, so its completion comes back through
        // onProgress.
        restController.getClients(terminalId, this);
    }

    private void downloadData(){
        restController.getData(terminalId, this);
    }

    private void downloadEmployees(){
        restController.getEmployees(terminalId, this);
    }

    private void downloadExpenseConcepts(){
        restController.getExpenseConcepts(terminalId, this);
    }

    private void downloadManagers() {
        restController.getManagers(terminalId, this);
    }

    private void downloadInventory(){
        restController.getInventories(terminalId, this);
    }

    private void updateData() {
        // First step of the manual update chain.
        restController.getCatalogs(terminalId, this);
    }

    private void downloadReceivables() {
        restController.getTickets(terminalId, this);
    }

    public void startSync() {
        // Sends tickets for this terminal, as used by autoSync.
        restController.syncTicket(terminalId, this);
    }

    private void checkActivation() {

        // The server is asked for the expiration date when either the days until expiration or the
        // days since the last stored check run are below 1.
        long daysToFecha = AppUtils.daysUntilToday(repository.getExpirationDate());

        boolean isConnected = ConnectionUtils.isNetworkAvailable();

        Date lastDownloaded = AppUtils.getLastTimerRun(this);

        long daysDownloaded = AppUtils.daysUntilToday(lastDownloaded);

        // Validar si han pasado dias, en el timer
        if(daysToFecha<1 || daysDownloaded<1) {
            // Offline, the expired dialog is shown instead of a request.
            if (isConnected) {
                restController.getVigencia(terminalId, terminalKey, this);
            } else {
                // Mostrar mensaje
                showExpiredDialog();
            }
        }
    }

    /*
    * Progress dialog
    * */
    ProgressDialog progressDialog;

    /**
     * Dismisses the progress dialog first, so any message also ends a visible progress state.
     */
    public void showMessage(String message) {
        if (progressDialog != null) progressDialog.dismiss();
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }
}
