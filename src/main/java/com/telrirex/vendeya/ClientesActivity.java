/*
 * Lists clients and acts as both a browser and a picker. It opens in pick mode when the intent
 * carries TICKETFOLIO: choosing a client by tap, hardware scan or camera scan then returns its id
 * with result 2, while in browse mode the same choice opens AgregarClienteActivity to edit it.
 * Adding and editing come back through onActivityResult, which reloads the sorted list and uploads
 * right away when online. Download and upload go through RestController, whose onStart, onProgress
 * and onNetworkError callbacks drive the shared progress dialog by task id, 5 for download and 4
 * for upload. The `uploadRequested` flag separates uploads the user asked for from those that
 * follow a save.
 */
package com.telrirex.vendeya;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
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

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import io.realm.RealmResults;

import app.adapters.ClienteAdapter;
import app.adapters.PosRepository;
import app.common.AppUtils;
import app.common.MessageLabels;
import app.model.Profile;
import app.rest.RestController;

public class ClientesActivity extends AppCompatActivity implements ConnectionUtils.NetworkListener,
                RestController.SyncCallback {

    RecyclerView.LayoutManager layoutManager;
    Button downloadButton;
    Button uploadButton;

    PosRepository dataManager;
    RestController syncManager;
    ProgressDialog progressDialog;
    RealmResults<Profile> clientes;

    private ClienteAdapter adapter;
    private RecyclerView recyclerView;
    private SearchView searchView;

    android.os.Handler handler;
    ActionBar actionBar;

    /**
     * True when the caller passed TICKETFOLIO. Choosing a client then returns it to the caller
     * instead of opening the editor.
     */
    boolean pickMode = false;
    /**
     * Starts from isNetworkAvailable in onCreate and then follows onNetworkChanged. It decides
     * whether a saved client is uploaded immediately or only confirmed with a toast.
     */
    boolean online = false;
    /**
     * Set only by the upload button. Task 4 shows its dialog and result toast only while this is
     * true, so the uploads started after a save run without a dialog. It is reset when task 4
     * reports progress or the request fails.
     */
    boolean uploadRequested = false;
    boolean syncEnabled = false;

    String deviceId;
    String deviceSerial;
    /**
     * Collects characters typed by a hardware scanner until Enter arrives; cleared on every Enter
     * while the search box is collapsed.
     */
    private StringBuffer scanBuffer = new StringBuffer();

    private void onDownloadClicked() {
        downloadClientes();
    }

    /**
     * Hands the choice back to the caller with result code 2 and the client's id under the
     * CLIENTEID key.
     */
    private void returnSelectedCliente(Profile cliente) {
        Intent intent = new Intent();
        intent.putExtra("com.telrirex.vendeya.CLIENTEID", cliente.getId());
        setResult(2, intent);
        finish();
    }

    /**
     * Request 101 marks an edit. onActivityResult reloads the list only when the editor returns
     * result 1.
     */
    private void openEditCliente(Profile cliente) {
        final Intent intent = new Intent(this, AgregarClienteActivity.class);
        intent.putExtra("com.telrirex.vendeya.CLIENTEID", cliente.getId());
        startActivityForResult(intent, 101);
    }

    /**
     * Starts task 5; its progress arrives through onStart and onProgress with this activity as
     * callback.
     */
    private void downloadClientes() {
        syncManager.getClients(this.deviceId, this);
    }

    private void openScanner() {
        final Intent intent = new Intent(getApplicationContext(), ScannerActivity.class);
        startActivityForResult(intent, 200);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMessage(String message) {
        progressDialog.dismiss();
        showToast(message);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Scanner input is handled only when the scanner is enabled in the configuration, and only
        // on key release, so each keystroke is counted once.
        if (dataManager.getConfiguracion().isScannerEnabled() && event.getAction() == KeyEvent.ACTION_UP) {

            int keyCode = event.getKeyCode();
            char ch = (char) event.getUnicodeChar(event.getMetaState());
            // Characters are buffered only while the search box is collapsed, so text typed into
            // search is not mistaken for a scan.
            if(Character.isLetter(ch) || Character.isDigit(ch) || ch == '-')
            {
                if(searchView.isIconified())
                    scanBuffer.append(ch);
            } else  if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if(searchView.isIconified()) {
                    String scannerCode = scanBuffer.toString();
                    // The buffer is emptied before the lookup, so the next scan starts fresh even
                    // when this code matches no client.
                    scanBuffer.delete(0, scanBuffer.length());
                    if (scannerCode.length() > 0) {
                        Profile cliente = dataManager.findClienteByCodigo(scannerCode);
                        if (cliente != null) {
                            if (pickMode) {
                                returnSelectedCliente(cliente);
                            } else {
                                openEditCliente(cliente);
                            }
                            showToast(scannerCode);
                        } else {
                            // An unknown code gets a cancellable dialog with the formatted
                            // not-found message instead of a toast.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Error");
                            final TextView textView = new TextView(this);
                            textView.setText(MessageLabels.getInstance().formatCodeNotFound(scannerCode));
                            textView.setGravity(Gravity.CENTER_HORIZONTAL);
                            textView.setTextColor(getResources().getColor(R.color.colorWarning));
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            builder.setView(textView);
                            builder.setCancelable(true);
                            builder.create().show();
                        }
                    }
                }
                // While the scanner is enabled, every Enter release is withheld from super here,
                // whether or not the search box is open.
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Empty implementation of the sync callback; busy state is shown through the progress dialog
     * instead.
     */
    @Override
    public void setBusy(boolean busy) {

    }

    @Override
    public void onNetworkChanged(boolean connected) {
        online = connected;
        if(syncEnabled && !connected) {
            ConnectionUtils.showNoConnectionAlert(this);
        }
    }

    // task 5: client download, task 4: client upload
    @Override
    public void onProgress(int taskID, String output) {
        // When a download finishes, the list is requeried so the adapter shows the new data, and
        // the stored count is updated before the dialog from onStart is dismissed.
        if(5 == taskID) {
            RealmResults<Profile> clientes = dataManager.findClientesSorted();
            adapter.setItems(clientes);
            AppUtils.storeClientCount(clientes.size(), this);
            progressDialog.dismiss();
            showToast(getString(R.string.inicio_mensaje_actualzacion_correcta));
        }
        if(4 == taskID) {
            // Only an upload the user started shows its result message. The flag is cleared on
            // every task 4 report.
            if(uploadRequested) {
                progressDialog.dismiss();
                showToast(output);
            }
            uploadRequested = false;
        }
    }

    public class ClienteSelectListener implements ClienteAdapter.ClienteListener {
        @Override
        public void onItemClick(Profile cliente) {
            if(pickMode)
                returnSelectedCliente(cliente);
            else
                openEditCliente(cliente);
        }
    }

    public void openAddCliente() {
        final Intent intent = new Intent(this, AgregarClienteActivity.class);
        startActivityForResult(intent,201);
    }

    /**
     * Maps each Volley error type to a message. NoConnectionError is a subclass of NetworkError in
     * Volley, so it must be tested first to get its own message. Any other error type only
     * dismisses the dialog and shows nothing.
     */
    public void showRequestError(VolleyError error) {
        progressDialog.dismiss();
        int messageID = 0;
        if (error instanceof TimeoutError) {
            messageID = R.string.process_error_timeout;
        } else if (error instanceof NoConnectionError) {
            messageID = R.string.process_error_noconection_error;
        } else if (error instanceof AuthFailureError) {
            messageID = R.string.process_error_authfailure_error;
        } else if (error instanceof ServerError) {
            messageID = R.string.process_error_server_error;
        } else if (error instanceof NetworkError) {
            messageID = R.string.process_error_network_error;
        } else if (error instanceof ParseError) {
            messageID = R.string.process_error_parse_error;
        } else {
            return;
        }
        showToast(getString(messageID));
    }

    @Override
    public void onNetworkError(VolleyError error) {
        showRequestError(error);
        // Clears the flag after any failure so a later automatic upload does not show the dialog.
        uploadRequested = false;
    }

    @Override
    public void onStart(int taskID, String message) {
        // A download always shows the dialog. An upload shows it only when the user asked for it.
        if(5 == taskID) {
            progressDialog.setMessage(getString(R.string.obteniendo_clientes));
            progressDialog.show();
        }
        if(4 == taskID) {
            if (uploadRequested)
                showProgress(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // After an edit is saved, the list is reloaded and the client count is left alone since it
        // is unchanged. When online, the change is pushed at once without a dialog; otherwise only
        // a saved toast appears.
        if (requestCode == 101 &&  resultCode == 1) {
            RealmResults<Profile> clientes = dataManager.findClientesSorted();
            adapter.setItems(clientes);
            if(online)
              uploadClientes();
            else
              showToast(getString(R.string.cliente_mensaje_guardar_ok));
        }
        // After an add, the count changes, so it is stored and the subtitle is rebuilt except in
        // pick mode, where the subtitle holds the selection prompt.
        if (requestCode == 201  &&  resultCode == 1) {
            RealmResults<Profile> clientes = dataManager.findClientesSorted();
            AppUtils.storeClientCount(clientes.size(), this);
            // The count fills the template's single argument; for example, 12 clients give {"12"}.
            String[] args = { ""+clientes.size()};
            if(!pickMode)
                actionBar.setSubtitle(AppUtils.formatTemplate(getString(R.string.clientes_total_label), args));
            adapter.setItems(clientes);
            if(online)
                uploadClientes();
            else
              showToast(getString(R.string.cliente_mensaje_guardar_ok));
        }
        // A camera scan returns result 1 with the code under CODIGO. The client is chosen exactly
        // as with a hardware scan, but a miss shows a toast instead of a dialog.
        if(requestCode == 200 && resultCode == 1) {
            String scannerCode = intent.getStringExtra("com.telrirex.vendeya.CODIGO");
            Profile cliente = dataManager.findClienteByCodigo(scannerCode);
            if(cliente != null) {
                if(pickMode)
                    returnSelectedCliente(cliente);
                else
                    openEditCliente(cliente);
            } else {
                String[] args = {scannerCode };
                String message = AppUtils.formatTemplate(getString(R.string.cliente_mensaje_cliente_no_existe), args);
                showToast(message);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes);
        actionBar = getSupportActionBar();
        deviceId = AppUtils.getAndroidId(getContentResolver());
        deviceSerial = AppUtils.getDeviceName(getContentResolver());
        dataManager = new PosRepository();
        syncEnabled = dataManager.getConfiguracion().isRestrictedMode();
        clientes = dataManager.findClientesSorted();

        Intent queryIntent = getIntent();
        if (queryIntent.hasExtra("com.telrirex.vendeya.TICKETFOLIO")) {
            pickMode = true;
        }

        // The total is computed before the mode check but shown only in browse mode.
        String[] args = { ""+clientes.size()};
        if(pickMode)
           actionBar.setSubtitle(R.string.clientes_seleccionar_title);
        else
          actionBar.setSubtitle(AppUtils.formatTemplate(getString(R.string.clientes_total_label), args));

        recyclerView = findViewById(R.id.cliente_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new ClienteAdapter(clientes,new ClienteSelectListener());
        recyclerView.setAdapter(adapter);


        // When the caller names a current client, the list scrolls to its position in the sorted
        // results and highlights it.
        if(queryIntent.hasExtra("com.telrirex.vendeya.CLIENTEID")) {
            String clienteID = queryIntent.getStringExtra("com.telrirex.vendeya.CLIENTEID");
            Profile cliente = dataManager.findClienteById(clienteID);
            if(cliente != null) {
                int index = clientes.indexOf(cliente);
                recyclerView.scrollToPosition(index);
                adapter.setSelectedPosition(index);
            }
        }

        syncManager = new RestController(this);

        downloadButton = (Button) findViewById(R.id.cliente_descargar_button);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClicked();
            }
        });
        uploadButton = (Button) findViewById(R.id.cliente_subir_button);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload is attempted only when the repository has unsynced clients; otherwise the
                // user is told there is nothing to send.
                int clientCount = dataManager.findUnsyncedClientes().size();
                if(clientCount > 0) {
                    uploadRequested = true;
                    uploadClientes();
                } else {
                  showToast(getString(R.string.restcontroller_sincronizar_mensaje_sin_clientes_label));
                }
            }
        });



        progressDialog = new ProgressDialog(this);
        // Keeps the dialog open until a callback dismisses it, rather than on an outside tap.
        progressDialog.setCanceledOnTouchOutside(false);

        // Created on the UI thread and used only to delay search queries from onQueryTextChange.
        handler =  new Handler();
        online = ConnectionUtils.isNetworkAvailable();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clientes, menu);
        final MenuItem scannerItem = menu.findItem(R.id.boton_clientes_accion_scanner);
        // With the hardware scanner enabled, the camera scanner item shows the active icon but is
        // disabled, so scanning goes through dispatchKeyEvent instead.
        if(dataManager.getConfiguracion().isScannerEnabled()) {
            scannerItem.setIcon(R.drawable.ic_action_scanner_activo);
            scannerItem.setEnabled(false);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.boton_clientes_accion_buscar);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {

                // Submitting searches at once. Returning false leaves the SearchView's own submit
                // handling in place.
                adapter.setItems(dataManager.searchClientes(query));
                return false;
            }
            @Override
            public boolean onQueryTextChange(final String query)
            {
                // Each keystroke cancels the pending search and schedules a new one after 400 ms.
                // Typing "ana" quickly therefore runs one search for "ana" rather than three.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(dataManager.searchClientes(query));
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

        // Home finishes the activity. Every item, handled or not, reports the event as consumed.
        switch(id) {
            case R.id.boton_clientes_accion_add:
                openAddCliente();
                break;
            case R.id.boton_clientes_accion_scanner:
                openScanner();
                break;
            case android.R.id.home:
                finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume but removed only in onDestroy.
        VendeYAApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        VendeYAApplication.getInstance().clearConnectivityListener(this);
        super.onDestroy();
    }


    /**
     * Shared by upload progress; resets outside-touch cancellation each time before showing.
     */
    public void showProgress(String msg) {
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Starts task 4 for this device. The dialog and toast depend on `uploadRequested` at the time
     * the callbacks arrive.
     */
    public void uploadClientes() {
        syncManager.syncClient(this.deviceId, this);
    }

}
