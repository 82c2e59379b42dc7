/*
 * Shows expense concepts from the local PosRepository in a list, with the total of all stored
 * expenses in the action bar subtitle. In an editable session the user can record expenses, upload
 * pending ones and re-download the concept list through RestController. Tapping a concept opens
 * AgregarGastoDialog, and saveGasto stores the entry, refreshes the list and total, and uploads at
 * once while the autoSync network flag is set. RestController reports back through onStart,
 * onProgress, showMessage and onNetworkError, and the uploadPending flag decides whether upload
 * progress is shown. Network changes arrive through onNetworkChanged while the activity is
 * registered with the application, from onResume until onDestroy.
 */
package com.telrirex.vendeya;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.GastoConceptoAdapter;
import app.adapters.PosRepository;
import app.common.AppUtils;
import app.model.Group2;
import app.rest.RestController;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import io.realm.RealmList;

import java.util.Date;

public class GastosActivity extends AppCompatActivity implements ConnectionUtils.NetworkListener, RestController.SyncCallback, AgregarGastoDialog.GastoListener {
    /**
     * Mirrors network availability. It is seeded at the end of onCreate and overwritten by
     * onNetworkChanged, and while it is true saveGasto uploads straight after saving.
     */
    boolean autoSync = false;
    /**
     * Set only by the upload button. While it is true, status-4 callbacks show the progress dialog
     * and then close it with a toast, so uploads started automatically by saveGasto stay silent.
     * It is cleared on status-4 progress and on network errors.
     */
    boolean uploadPending = false;
    Button downloadButton;
    Button uploadButton;
    /**
     * Stays true unless the launching intent says otherwise. While it is true, taps on concepts do
     * nothing, the upload and download buttons are hidden, and the clear menu item is disabled.
     */
    boolean readOnly = true;
    /**
     * Taken from the restricted-mode setting in onCreate; only then does a lost network raise the
     * no-connection alert.
     */
    boolean showConnectionAlert=false;
    ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private GastoConceptoAdapter adapter;
    Handler handler;
    RestController syncManager;
    String accountId;
    String accountName;
    ActionBar actionBar;
    private SearchView searchView;
    PosRepository gastoRepository;
    /**
     * Concept list currently handed to the adapter; it is replaced after a download, a status-4
     * callback and a clear.
     */
    RealmList<Group2> gastos;

    /**
     * Routes list taps to the add-expense dialog and ignores them in read-only mode.
     */
    public class GastoItemListener implements GastoConceptoAdapter.GastoConceptoClickListener{
        @Override
        public void onGastoConceptoClick(Group2 concepto) {
            if(!readOnly) {
                showAddGastoDialog(concepto);
            }
        }
    }

    /**
     * Asks for confirmation only when expenses already exist locally; with none stored, the
     * download starts at once. Answering no just closes the dialog.
     */
    private void confirmDownload(){
        if(gastoRepository.findGastos().size()>0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.gasto_mensaje_confirm_descargar_title)
                    .setMessage(R.string.gasto_mensaje_confirm_descargar_message)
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

    private void updateTotal(){
        // Sums the monto field over all stored expenses, for example 100 and 25.5 give 125.5
        // before formatting. It needs actionBar to be set, which is why onCreate assigns actionBar
        // before the first call.
        Double totalGasto=gastoRepository.findGastos().sum("monto").doubleValue();
        actionBar.setSubtitle(AppUtils.formatTemplate(getString(R.string.gastos_total_gasto_label), new String[]{
            AppUtils.formatNumber(totalGasto,"$#,###.##")
        }));
    }

    /**
     * Passes the concept's id and label in the dialog's arguments under the keys gasto_concepto_id
     * and concepto.
     */
    private void showAddGastoDialog(Group2 concepto){
        AgregarGastoDialog agregarGastoDialog=new AgregarGastoDialog();
        Bundle bundle=new Bundle();
        bundle.putString("gasto_concepto_id",concepto.getId());
        bundle.putString("concepto",concepto.getLabel());
        agregarGastoDialog.setArguments(bundle);
        agregarGastoDialog.show(getSupportFragmentManager(), "AgregarGasto");
    }

    /**
     * Runs from the confirmed clear action. It deletes all stored expenses, reloads the concept
     * list and recomputes the total from whatever remains.
     */
    private void refreshGastos(){
        gastoRepository.deleteGastos();
        gastos=gastoRepository.findMenusGrupos();
        adapter.setItems(gastos);
        updateTotal();
    }

    private void downloadFromServer(){
        // This activity is passed as the callback, so the download's progress and errors come back
        // through onStart, onProgress, showMessage and onNetworkError.
        syncManager.getExpenseConcepts(accountId,this);
    }

    private void showToast(String message){
        Toast.makeText(this,message, Toast.LENGTH_LONG).show();
    }

    /**
     * Closes any open progress dialog before the toast, so the message is not left behind a
     * spinner.
     */
    @Override
    public void showMessage(String message) {
        progressDialog.dismiss();
        showToast(message);
    }

    /**
     * Returning false for the Enter release without calling super keeps that release from being
     * dispatched to the views. The press, and every other key, goes through normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                    return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Required by SyncCallback but left empty; the progress dialog is driven by onStart and
     * onProgress instead.
     */
    @Override
    public void setBusy(boolean b) {

    }

    @Override
    public void onNetworkChanged(boolean networkStatus) {
        // Each reported change overwrites autoSync, so saveGasto's choice between uploading now
        // and just confirming the save follows the latest state.
        this.autoSync=networkStatus;
        if(showConnectionAlert && !networkStatus){
            ConnectionUtils.showNoConnectionAlert(this);
        }
    }

    @Override
    public void onProgress(int status, String message) {
        // onStart labels status 8 as fetching expense concepts. Here status 8 reloads the list and
        // the total from the repository, closes the dialog and shows a success toast.
        if(8==status) {
            gastos=gastoRepository.findMenusGrupos();
            adapter.setItems(gastos);
            updateTotal();
            progressDialog.dismiss();
            showToast(getString(R.string.inicio_mensaje_actualzacion_correcta));
        }
        // Status 4 reloads the list only. It closes the dialog and toasts the message only for a
        // button-started upload, then resets uploadPending either way.
        if(4==status){
            gastos=gastoRepository.findMenusGrupos();
            adapter.setItems(gastos);
            if(uploadPending){
                progressDialog.dismiss();
                showToast(message);
            }
            uploadPending=false;
        }
    }

    @Override
    public void onNetworkError(VolleyError requestError) {
        showRequestError(requestError);
        // Resetting the flag after a failure keeps a later automatic upload from reopening the
        // upload dialog.
        uploadPending=false;
    }

    /**
     * Maps the Volley error type to a message. NoConnectionError is tested before NetworkError
     * because in Volley it is a subclass of it; tested later, it would get the generic network
     * message. Error types not listed only close the dialog and show no toast.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gastos);
        actionBar=getSupportActionBar();
        // readOnly falls back to true when the launching intent lacks this extra.
        this.readOnly = getIntent().getBooleanExtra("com.telrirex.vendeya.GERENTEREADONLY", true);
        // accountId is the value passed to every RestController call from this screen.
        accountId= AppUtils.getAndroidId(getContentResolver());
        accountName=AppUtils.getDeviceName(getContentResolver());

        gastoRepository=new PosRepository();

        showConnectionAlert=gastoRepository.getConfiguracion().isRestrictedMode();

        gastos=gastoRepository.findMenusGrupos();

        // The total is computed before the list is built; actionBar was assigned above, which this
        // call needs.
        updateTotal();

        recyclerView = (RecyclerView) findViewById(R.id.gastoconceptos_recycler_view);
        layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter=new GastoConceptoAdapter(gastos,new GastoItemListener());
        recyclerView.setAdapter(adapter);

        syncManager=new RestController(this);
        downloadButton=(Button)findViewById(R.id.gasto_descargar_button);
        // Downloading is refused while unsent expenses exist, so they must be uploaded first;
        // otherwise confirmDownload decides whether to ask.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(gastoRepository.findGastosPendientes().size()>0){
                    showToast(getString(R.string.restcontroller_sincronizar_gastos_pendientes_label));
                }else {
                    confirmDownload();
                }
            }
        });
        if(readOnly) {
            downloadButton.setVisibility(View.GONE);
        }
        uploadButton=(Button)findViewById(R.id.gasto_subir_button);
        // Marks the upload as user-started, so onStart and onProgress show its progress and
        // result; with nothing pending, only a toast appears.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(gastoRepository.findGastosPendientes().size()>0){
                    uploadPending=true;
                    uploadGastos();
                }else{
                    showToast(getString(R.string.restcontroller_sincronizar_mensaje_sin_gastos_label));
                }
            }
        });
        if(readOnly) {
            uploadButton.setVisibility(View.GONE);
        }

        // A single dialog is shared by uploads and downloads, and touching outside it does not
        // close it.
        progressDialog=new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // Created on the main thread in onCreate and used only to debounce search typing.
        handler = new Handler();
        autoSync = ConnectionUtils.isNetworkAvailable();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gastos, menu);
        if(readOnly) {
            // Read-only sessions can see the clear item but cannot use it.
            MenuItem btnLimpiar = menu.findItem(R.id.boton_gastoconcepto_accion_limpiar);
            btnLimpiar.setEnabled(false);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuSearch = menu.findItem(R.id.boton_gastoconcepto_accion_buscar);
        searchView = (SearchView) menuSearch.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting runs the search at once; returning false leaves the SearchView's
                // default submit handling in place.
                adapter.setItems(gastoRepository.searchMenus(s));
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                // Each keystroke drops the pending search and schedules a new one 400 ms later.
                // Typing "abc" quickly therefore runs a single search for "abc", 400 ms after the
                // c.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(gastoRepository.searchMenus(s));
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

        // Clearing is refused while expenses are waiting to upload; otherwise a confirmation
        // dialog runs refreshGastos.
        if (id == R.id.boton_gastoconcepto_accion_limpiar) {
            if(gastoRepository.findGastosPendientes().size()>0) {
                showToast(getString(R.string.restcontroller_sincronizar_gastos_pendientes_label));
            }else{
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.gasto_mensaje_confirm_limpiar_title)
                    .setMessage(R.string.gasto_mensaje_confirm_limpiar_message)
                    .setPositiveButton(R.string.dialog_boton_si, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            refreshGastos();
                        }
                    })
                    .setNegativeButton(R.string.dialog_boton_no, null);
                    alertDialog.create().show();
            }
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
     * Stores the expense against the concept found by id, then refreshes the list and the total.
     * While online, it uploads at once without setting uploadPending, so no upload dialog or
     * result toast follows; while offline, it just confirms the save. Any exception from the
     * lookup or the insert ends in the error toast.
     */
    @Override
    public void saveGasto(String conceptoId, Date fecha, Double monto, String nota) {
        try{
            Group2 conceptoSearch=gastoRepository.findConceptoById(conceptoId);
            gastoRepository.addGasto(fecha,monto,nota,conceptoSearch);
            adapter.setItems(gastoRepository.findMenusGrupos());
            updateTotal();
            if(autoSync){
                uploadGastos();
            }else {
                showToast(getString(R.string.agregar_gasto_mensaje_guardar_ok));
            }
        }catch(Exception ex){
            showToast(getString(R.string.agregar_gasto_mensaje_guardar_error));
        }
    }

    public void uploadGastos(){
        syncManager.syncExpense(accountId,this);
    }

    /**
     * Status 4 shows the caller's message in the dialog only for button-started uploads, and
     * status 8 shows the fetching-concepts text; other statuses are ignored.
     */
    @Override
    public void onStart(int status,String message) {
        if(4==status && uploadPending){
            showProgress(message);
        }
        if(8==status){
            progressDialog.setMessage(getString(R.string.obteniendo_gasto_concepto));
            progressDialog.show();
        }
    }
}
