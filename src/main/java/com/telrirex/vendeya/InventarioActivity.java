/*
 * Lists stock products from PosRepository in sorted order. In an editable session the user can set
 * a product's stock through AgregarExistenciasDialog, upload unsynced products and re-download the
 * inventory through RestController. Products can be found by typing in the search view, or by a
 * camera scan started from the menu whose result fills and submits the search. When the
 * configuration enables a scanner, key presses are instead buffered in dispatchKeyEvent and looked
 * up by code on Enter. Sync progress returns through onStart and onProgress, where status 7 is
 * shown as fetching the inventory and status 4 as an upload, and uploadPending decides whether
 * upload progress is visible.
 */
package com.telrirex.vendeya;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.InventoryAdapter;
import app.adapters.PosRepository;
import app.common.AppUtils;
import app.common.MessageLabels;
import app.model.Invoice;
import app.rest.RestController;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import io.realm.RealmResults;

public class InventarioActivity extends AppCompatActivity implements ConnectionUtils.NetworkListener,RestController.SyncCallback, AgregarExistenciasDialog.ExistenciasListener {
    /**
     * Mirrors network availability, as set in onCreate and by onNetworkChanged; while it is true,
     * updateStock uploads right after saving.
     */
    boolean autoSync = false;
    /**
     * Set only by the upload button, so automatic uploads from updateStock show neither the
     * progress dialog nor the result toast. It is cleared on status-4 progress and on network
     * errors.
     */
    boolean uploadPending = false;
    Button downloadButton;
    Button uploadButton;
    /**
     * Stays true unless the launching intent says otherwise; while it is true, product taps and
     * scans never open the stock dialog.
     */
    boolean readOnly = true;
    /**
     * Overwritten in onCreate by the restricted-mode setting, which alone decides whether losing
     * the network raises an alert.
     */
    boolean showConnectionAlert=true;
    ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private InventoryAdapter adapter;
    Handler handler;
    RestController syncManager;
    String accountId;
    String accountName;
    ActionBar actionBar;
    private SearchView searchView;
    PosRepository inventarioRepository;
    RealmResults<Invoice> inventoryItems;
    /**
     * Characters typed since the last Enter while the search view was collapsed; it is emptied on
     * each such Enter.
     */
    private StringBuffer scanBuffer = new StringBuffer();


    /**
     * Opens the stock dialog for a tapped product, but only outside read-only mode.
     */
    public class InventarioItemListener implements InventoryAdapter.InventoryListener{
        @Override
        public void onSelected(Invoice item) {
            if(!readOnly) {
                showAddStockDialog(item);
            }
        }
    }

    /**
     * Asks for confirmation only when products already exist locally; with an empty inventory, the
     * download starts at once.
     */
    private void confirmDownload(){
        RealmResults<Invoice> productos=inventarioRepository.findProductosSorted();
        if(productos.size()>0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.inventario_mensaje_confirm_descargar_title)
                    .setMessage(R.string.inventario_mensaje_confirm_descargar_message)
                    .setPositiveButton(R.string.dialog_boton_si, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            downloadFromServer();
                        }
                    })
                    .setNegativeButton(R.string.dialog_boton_no, null);
            alertDialog.create().show();
        }else {
            downloadFromServer();
        }
    }

    /**
     * Passes the id, title, unit and current stock to the dialog. updateStock, the
     * ExistenciasListener method implemented here, is where a new total is stored.
     */
    private void showAddStockDialog(Invoice invoice){
        AgregarExistenciasDialog agregarExistenciasDialog=new AgregarExistenciasDialog();
        Bundle bundle=new Bundle();
        bundle.putLong("inventario_id",invoice.getId());
        bundle.putString("titulo",invoice.getTitulo());
        bundle.putString("unidad",invoice.getUnidad());
        bundle.putDouble("existencias",invoice.getExistencias());

        agregarExistenciasDialog.setArguments(bundle);
        agregarExistenciasDialog.show(getSupportFragmentManager(), "AgregarExistencias");
    }

    private void downloadFromServer(){
        // This activity is the callback, so the download reports back through onStart, onProgress
        // and onNetworkError.
        syncManager.getInventories(accountId,this);
    }

    private void startScanner(){
        Intent i_scan=new Intent(getApplicationContext(), ScannerActivity.class);
        // Request code 300 is the one onActivityResult checks for the scanned code.
        startActivityForResult(i_scan,300);
    }

    private void showToast(String message){
        Toast.makeText(this,message, Toast.LENGTH_LONG).show();
    }

    /**
     * The action bar's up arrow closes the screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void showMessage(String message) {
        // Closes any open progress dialog before the toast, so the message is not hidden behind
        // it.
        progressDialog.dismiss();
        showToast(message);
    }

    // With a hardware scanner, letters, digits and '-' are buffered until Enter looks the code up.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Without a scanner enabled in the configuration, this whole path is skipped and every key
        // goes straight to super.
        if(inventarioRepository.getConfiguracion().isScannerEnabled()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // The character is read on release with the current meta state, so shifted keys
                // give their shifted character.
                char pressedKey = (char) event.getUnicodeChar(event.getMetaState());
                if (Character.isLetter(pressedKey) || Character.isDigit(pressedKey) || pressedKey == '-') {
                    // Keys are buffered only while the search view is collapsed, so typing into an
                    // open search box is not taken as a scan; for example, releases of 7, 5, 0, -
                    // and 1 followed by Enter give the code 750-1.
                    if (searchView.isIconified()) {
                        scanBuffer.append(pressedKey);
                    }
                } else {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (searchView.isIconified()) {
                                String codigoBarras = scanBuffer.toString();
                                // The buffer is emptied before the lookup, so the next scan starts
                                // fresh whether or not this code is found; an empty buffer leads
                                // to no lookup at all.
                                scanBuffer.delete(0, scanBuffer.length());
                                if (codigoBarras.length() > 0) {
                                    Invoice invoice = inventarioRepository.findProductoByCodigo(codigoBarras);
                                    if (invoice != null) {
                                        // Read-only sessions still get the toast of the code, but
                                        // no stock dialog.
                                        if (!readOnly) {
                                            showAddStockDialog(invoice);
                                        }
                                        showToast(codigoBarras);
                                    } else {
                                        // For an unknown code, a cancelable dialog shows the
                                        // formatted not-found message, centred in the warning
                                        // colour at 18sp.
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                                        alertDialog.setTitle("Error");

                                        TextView txtMessage = new TextView(this);
                                        String message = MessageLabels.getInstance()
                                                .formatCodeNotFound(codigoBarras);
                                        txtMessage.setText(message);
                                        txtMessage.setGravity(Gravity.CENTER_HORIZONTAL);
                                        txtMessage.setTextColor(getResources().getColor(R.color.colorWarning));
                                        txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                        alertDialog.setView(txtMessage);

                                        alertDialog.setCancelable(true);
                                        alertDialog.create().show();
                                    }
                                }
                            }
                            // With the scanner enabled, the Enter release is always swallowed
                            // here, even with the search view open. Buffered letters and digits
                            // fall through to super below.
                            return false;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Required by SyncCallback but left empty; the progress dialog is driven by onStart and
     * onProgress.
     */
    @Override
    public void setBusy(boolean b) {

    }

    @Override
    public void onNetworkChanged(boolean networkStatus) {
        // Each reported change overwrites autoSync, so updateStock follows the latest known state
        // when choosing whether to upload.
        this.autoSync=networkStatus;
        if(showConnectionAlert && !networkStatus){
            ConnectionUtils.showNoConnectionAlert(this);
        }
    }

    @Override
    public void onProgress(int status, String message) {
        // Status 4 closes the dialog and shows a toast only for a button-started upload, then
        // clears uploadPending either way.
        if(4==status){
            if(uploadPending){
                progressDialog.dismiss();
                showToast(message);
            }
            uploadPending=false;
        }
        // Status 7, which onStart labels as fetching the inventory, reloads the sorted product
        // list into the adapter, closes the dialog and reports success.
        if(7==status) {
            RealmResults<Invoice> inventario=inventarioRepository.findProductosSorted();
            adapter.setItems(inventario);
            progressDialog.dismiss();
            showToast(getString(R.string.inicio_mensaje_actualzacion_correcta));
        }
    }

    @Override
    public void updateStock(long id,Double nuevoTotal) {
        try{
            Invoice invoice=inventarioRepository.findProductoById(id);
            inventarioRepository.addExistencia(invoice,nuevoTotal);
            if(autoSync){
                uploadInventario();
            }else {
                showToast(getString(R.string.agregar_existencia_mensaje_guardar_cantidad_ok));
            }
        }catch(Exception ex){
            showToast(getString(R.string.agregar_existencia_mensaje_guardar_cantidad_error));
        }
    }

    /**
     * NoConnectionError must be tested before NetworkError because in Volley it is a subclass of
     * it. Unlisted error types only close the dialog, without a toast.
     */
    public void showRequestError(VolleyError error){
        int errorMessageId;
        progressDialog.dismiss();
        if(error instanceof TimeoutError){
            errorMessageId=R.string.process_error_timeout;
        } else if(error instanceof NoConnectionError){
            errorMessageId=R.string.process_error_noconection_error;
        } else if(error instanceof AuthFailureError){
            errorMessageId=R.string.process_error_authfailure_error;
        } else if(error instanceof ServerError){
            errorMessageId=R.string.process_error_server_error;
        } else if(error instanceof NetworkError){
            errorMessageId=R.string.process_error_network_error;
        } else if(error instanceof ParseError){
            errorMessageId=R.string.process_error_parse_error;
        } else {
            return;
        }
        showToast(getString(errorMessageId));
    }

    @Override
    public void onNetworkError(VolleyError requestError) {
        showRequestError(requestError);
        // Clearing the flag after a failure keeps a later automatic upload from showing the upload
        // dialog.
        uploadPending=false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case 300:
                if (resultCode == 1) {
                    String codeValue = data.getStringExtra("com.telrirex.vendeya.CODIGO");
                    searchView.setIconifiedByDefault(true);
                    searchView.setFocusable(true);
                    searchView.setIconified(false);
                    searchView.requestFocusFromTouch();
                    searchView.setQuery(codeValue,true);
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventario);
        actionBar=getSupportActionBar();
        // readOnly falls back to true when the launching intent lacks this extra.
        this.readOnly = getIntent().getBooleanExtra("com.telrirex.vendeya.GERENTEREADONLY", true);
        accountId= AppUtils.getAndroidId(getContentResolver());
        accountName=AppUtils.getDeviceName(getContentResolver());

        inventarioRepository=new PosRepository();
        showConnectionAlert=inventarioRepository.getConfiguracion().isRestrictedMode();
        inventoryItems=inventarioRepository.findProductosSorted();
        // The subtitle shows the number of products loaded here; for example, 12 products fill the
        // template with "12".
        actionBar.setSubtitle(AppUtils.formatTemplate(getString(R.string.inventario_total_materia_prima_label), new String[]{
                inventoryItems.size()+""
        }));

        recyclerView = (RecyclerView) findViewById(R.id.inventario_recycler_view);
        layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter=new InventoryAdapter(inventoryItems,new InventarioItemListener());
        recyclerView.setAdapter(adapter);

        syncManager=new RestController(this);
        downloadButton=(Button)findViewById(R.id.inventario_descargar_button);
        // Downloading is refused while products have unsynced stock changes, which must be
        // uploaded first.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(inventarioRepository.findUnsyncedProductos().size()>0){
                    showToast(getString(R.string.restcontroller_sincronizar_inventario_pendiente_existencias_label));
                }else{
                    confirmDownload();
                }
            }
        });
        uploadButton=(Button)findViewById(R.id.inventario_subir_button);
        // Marks the upload as user-started so its progress and result are shown; with nothing
        // unsynced, only a toast appears.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(inventarioRepository.findUnsyncedProductos().size()>0){
                    uploadPending=true;
                    uploadInventario();
                }else{
                    showToast(getString(R.string.restcontroller_sincronizar_inventario_sin_existencias_label));
                }
            }
        });
        // Only the upload button is hidden in read-only mode.
        if(readOnly) {
            uploadButton.setVisibility(View.GONE);
        }

        progressDialog=new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // Created on the main thread in onCreate and used only to debounce search typing.
        handler = new Handler();
        autoSync = ConnectionUtils.isNetworkAvailable();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.inventario, menu);
        MenuItem btnScanner = menu.findItem(R.id.boton_inventario_accion_scanner);
        // With the hardware scanner enabled, the camera scan item shows its active icon and is
        // disabled, so scans come only through dispatchKeyEvent.
        if(inventarioRepository.getConfiguracion().isScannerEnabled()) {
            btnScanner.setIcon(R.drawable.ic_action_scanner_activo);
            btnScanner.setEnabled(false);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuSearch = menu.findItem(R.id.boton_inventario_accion_buscar);
        searchView = (SearchView) menuSearch.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting, including the submit from onActivityResult, searches at once;
                // returning false keeps the SearchView's default handling.
                adapter.setItems(inventarioRepository.searchProductos(s));
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                // Each keystroke cancels the pending search and schedules a new one 400 ms later,
                // so a quickly typed "abc" runs only one search, for "abc".
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(inventarioRepository.searchProductos(s));
                    }
                }, 400);

                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id==R.id.boton_inventario_accion_scanner){
            startScanner();
        }

        if (id == android.R.id.home) {
            finish();
        }

        // Every item is reported as handled, including ones not matched above.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for connectivity changes on every resume; the registration is removed only in
        // onDestroy.
        VendeYAApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        VendeYAApplication.getInstance().clearConnectivityListener(this);
        super.onDestroy();
    }

    public void showProgress(String mensaje){
        progressDialog.setMessage(mensaje);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Called by the upload button and, while online, by updateStock, with this activity as the
     * callback.
     */
    public void uploadInventario(){
        syncManager.syncInventory(accountId,this);
    }

    @Override
    public void onStart(int status,String message) {
        if(4==status && uploadPending){
            showProgress(message);
        }
        if(7==status){
            progressDialog.setMessage(getString(R.string.obteniendo_inventario));
            progressDialog.show();
        }
    }
}
