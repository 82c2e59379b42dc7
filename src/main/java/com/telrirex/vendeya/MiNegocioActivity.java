/*
 * Shows a business summary: its name, its validity date (coloured as a warning once it has
 * passed), an editable date range, a list of order records and their summed billing, tax, ticket
 * and article totals. onCreate binds the views, loads records from the local PosRepository and,
 * when online with no local records, asks the RestController to download them. The controller
 * reports back through onStart/onProgress with event id 3 for a full download and 10 for a
 * date-filtered query, and these callbacks drive the progress dialog and refreshUi. The
 * isFiltering flag decides whether a finished download chains into a filtered query. The date
 * fields are filled by a picker dialog that writes back through onDateSelected.
 */
package com.telrirex.vendeya;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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

import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.adapters.BranchAdapter;
import app.adapters.PosRepository;

import app.common.AppUtils;

import app.model.Event;
import app.model.Order2;

import app.rest.RestController;

/**
 * Acts as the network listener, the REST callback target and the date picker listener, so it must
 * be registered with and cleared from the application's connectivity listener in step with its own
 * lifecycle.
 */
public class MiNegocioActivity
        extends AppCompatActivity
        implements ConnectionUtils.NetworkListener,
        RestController.SyncCallback,
        DateTimePickerDialog.OnDateTimeSetListener {

    /**
     * Read from the launching intent; 2 selects every record in refreshUi, any other value only
     * the settings' employee's records.
     */
    Integer roleId = 0;
    boolean online = false;
    boolean isLoading = false;

    /**
     * Holds the settings, the stored date range and the order records that refreshUi reads after
     * each download.
     */
    PosRepository dataManager;

    private RecyclerView.LayoutManager layoutManager;
    ProgressDialog progressDialog;
    TextView nombreTextView;
    TextView vigenciaTextView;
    EditText desdeEditText;
    EditText hastaEditText;
    TextView totalFacturacionTextView;
    TextView ivaTextView;
    TextView totalIvaTextView;
    TextView totalTicketsTextView;
    TextView totalArticulosTextView;
    EditText fechaEditText;
    private RecyclerView sucursalRecyclerView;
    private BranchAdapter sucursalAdapter;
    /**
     * Local records loaded in onCreate; an empty result while online is what triggers the first
     * download.
     */
    RealmResults<Order2> sucursales;
    /**
     * Settings loaded by the last refreshUi; fetchFilteredData reads its date range, so refreshUi
     * must have run before any filtered fetch.
     */
    Event negocio;

    ImageButton filtrarButton;
    ImageButton actualizarVigenciaButton;

    RestController presenter;
    String accountName;
    String accountEmail;
    /**
     * True after a successful filter and false after a reset, so a download started by reset is
     * not followed by a filtered query.
     */
    boolean isFiltering = false;
    /**
     * Restricted mode from the repository configuration; only then does losing connectivity raise
     * an alert.
     */
    boolean requiresNip = false;

    /**
     * Parses both fields with the same pattern the fields are filled with, stores the range and
     * requests a filtered query; text that does not parse, or a storing failure, only shows a
     * toast.
     */
    private void filterByDates() {
        try {
            String sDesdeTmp = desdeEditText.getText().toString();
            String sHastaTmp = hastaEditText.getText().toString();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            Date desde = simpleDateFormat.parse(sDesdeTmp);
            Date hasta = simpleDateFormat.parse(sHastaTmp);

            // before is strict, so equal start and end times count as inconsistent and nothing is
            // fetched.
            if (desde.before(hasta)) {
                // The range is stored before the fetch because fetchFilteredData reads its dates
                // back from the settings, not from the text fields.
                dataManager.setFechasRango(sDesdeTmp, sHastaTmp);
                isFiltering = true;
                // Fetch from server
                fetchFilteredData();
            } else {
                showToast(this.getResources().getString(R.string.mi_negocio_fechas_inconsistentes_error));
            }
        }
        catch (ParseException e) {
            showToast(getString(R.string.mi_negocio_parse_fechas_error));
        }

    }

    /**
     * Clears filter mode and downloads all data again; refreshUi then runs from onProgress with
     * event 3.
     */
    private void resetFilter() {
        isFiltering = false;
        fetchData();
    }

    /**
     * Redraws everything from the repository: settings, date fields, the list and the totals,
     * which are summed from the same records the list shows.
     */
    private void refreshUi() {

        negocio = dataManager.getSettings();

        // Set name
        nombreTextView.setText(negocio.getNegocio());

        // Set vigency
        if (negocio.getVigencia() != null) {
            vigenciaTextView.setText(AppUtils.formatDateWithPattern(negocio.getVigencia(), "dd/MM/yyyy"));
            // If expired, change color to .warning
            try {
                Date today = Calendar.getInstance().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                // Formatting to the date-only pattern and parsing back drops the time, giving
                // today's midnight, so the date shows as expired only when it falls before today,
                // not on the same day.
                Date todayWithZeroTime = sdf.parse(sdf.format(today));

                if (todayWithZeroTime.after(negocio.getVigencia())) {
                    vigenciaTextView.setTextColor(getResources().getColor(R.color.colorWarning));
                } else {
                    vigenciaTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
            catch (ParseException ex) {
                // nothing
            }
        } else {
            vigenciaTextView.setText("");
        }

        // Set dates range
        Date ahora = new Date();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        String hoy= format.format(ahora);

        // With no stored start, the range defaults to the whole current day, 00:00 to 23:59.
        if (negocio.getFechaDesde() != null) {
            desdeEditText.setText(android.text.format.DateFormat.format("dd/MM/yyyy HH:mm", negocio.getFechaDesde()));
        } else {
            desdeEditText.setText(hoy + " 00:00");
        }
        // A stored end is only shown when a start is stored too; otherwise the full-day defaults
        // are written and saved back so a later filtered fetch has a range to read.
        if (negocio.getFechaHasta() != null && negocio.getFechaDesde() != null) {
            hastaEditText.setText(android.text.format.DateFormat.format("dd/MM/yyyy HH:mm", negocio.getFechaHasta()));
        } else {
            hastaEditText.setText(hoy + " 23:59");

            try {
                String sDesdeTmp = desdeEditText.getText().toString();
                String sHastaTmp = hastaEditText.getText().toString();
                dataManager.setFechasRango(sDesdeTmp, sHastaTmp);
            } catch (ParseException e) {
                showToast(getString(R.string.mi_negocio_parse_fechas_error));
            }
        }

        // Set data in recycler view
        RealmResults<Order2> impuestos;

        Double facturacionTotal = 0d;
        Double ivaTotal = 0d;
        Long ticketsTotal = 0l;
        Long articulosTotal = 0l;

        // Obtener listado de impuestos.
        if (roleId == 2) {
            impuestos = dataManager.findAllImpuestos();
        } else {
            Long empleadoId = negocio.getEmpleadoId();
            impuestos = dataManager.findImpuestoById(empleadoId);
        }

        sucursalAdapter.setData(impuestos);

        // Sumarizar totales
        for (Order2 imp : impuestos) {
            facturacionTotal = facturacionTotal + imp.getBilling();
            ivaTotal = ivaTotal + imp.getTaxBilling();
            ticketsTotal = ticketsTotal + imp.getTicketCount();
            articulosTotal = articulosTotal + imp.getTotalArticulos();
        }

        // Set the totals
        totalFacturacionTextView.setText(AppUtils.formatNumber(facturacionTotal, "$#,###.##"));
        totalIvaTextView.setText(AppUtils.formatNumber(ivaTotal, "$#,###.##"));
        totalTicketsTextView.setText(AppUtils.formatNumber(ticketsTotal, "#,###.##"));
        totalArticulosTextView.setText(AppUtils.formatNumber(articulosTotal, "#,###.##"));
    }

    /**
     * The result arrives asynchronously through onStart/onProgress with event 3, or through
     * onNetworkError.
     */
    private void fetchData() {
        presenter.getData(accountName, this);
    }

    /**
     * Uses the range stored in the settings; results arrive as event 10.
     */
    private void fetchFilteredData() {
        Date desde = negocio.getFechaDesde();
        Date hasta = negocio.getFechaHasta();
        presenter.getBranchesByDate(accountName, roleId, desde, hasta, this);
    }

    /**
     * Remembers which field opened the picker so onDateSelected knows where to write; the current
     * text goes to the dialog under the keys it reads its title and initial value from.
     */
    private void showDateTimePicker(String titulo, String fecha, View viewInUse) {

        this.fechaEditText = (EditText) viewInUse;

        DateTimePickerDialog dateDialog = new DateTimePickerDialog();

        Bundle bundle = new Bundle();
        bundle.putString("com.telrirex.vendeya.datetimepicker.TITULO", titulo);
        bundle.putString("com.telrirex.vendeya.datetimepicker.DATE_TIME_STR", fecha);
        dateDialog.setArguments(bundle);

        // show time picker dialog
        dateDialog.show(getSupportFragmentManager(), "DateTimePicker");
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Called by the controller with a message to show; it also closes any open progress dialog.
     */
    @Override
    public void showMessage(String message) {
        progressDialog.dismiss();
        showToast(message);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Enter key releases are dropped before reaching any view; every other key event is dispatched
     * normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setBusy(boolean isBusy) {

    }

    /**
     * Tracks connectivity; with restricted mode on, a lost connection shows the shared
     * no-connection alert.
     */
    @Override
    public void onNetworkChanged(boolean connected) {
        online = connected;
        if (requiresNip && !connected) {
            ConnectionUtils.showNoConnectionAlert(this);
        }
    }

    /**
     * Only events 3 (download) and 10 (filtered query) open the progress dialog; other ids are
     * ignored.
     */
    @Override
    public void onStart(int eventId, String msg) {
        if (3 == eventId) {
            // download data from the server
            progressDialog.setMessage(getString(R.string.inicio_mensaje_descargando_datos));
            progressDialog.show();
        }
        if (10 == eventId) {
            // filter data from the server
            progressDialog.setMessage(getString(R.string.obteniendo_sucursales));
            progressDialog.show();
        }
    }

    @Override
    public void onProgress(int eventId, String msg) {

        // In filter mode a finished download goes straight into the filtered query, leaving the
        // dialog open until event 10 arrives.
        if (3 == eventId) {
            // Data was downloaded from the server
            if (isFiltering) {
                // Fetch from server
                fetchFilteredData();
            } else {
                // Get data from local db
                refreshUi();
                progressDialog.dismiss();
                showToast(getString(R.string.minegocio_mensaje_actualizacion_correcta));
            }
        }

        // The filtered results now sit in the repository; refreshUi then reloads the list and
        // recomputes the totals from them.
        if (10 == eventId) {
            sucursales = dataManager.findAllImpuestos();
            sucursalAdapter.setData(sucursales);
            refreshUi();
            progressDialog.dismiss();
            showToast(getString(R.string.minegocio_mensaje_filtrar_correcta));
        }
    }

    /**
     * Maps the Volley error type to a message and always dismisses the dialog; NoConnectionError
     * is a subclass of NetworkError, so it must be tested first. Any unlisted type shows nothing.
     */
    public void showVolleyError(VolleyError error) {

        progressDialog.dismiss();
        String errorToShow;

        //Handle Response Errors
        if (error instanceof TimeoutError) {
            errorToShow = getString(R.string.process_error_timeout);
        } else if (error instanceof NoConnectionError) {
            errorToShow = getString(R.string.process_error_noconection_error);
        }
        else if (error instanceof AuthFailureError) {
            errorToShow = getString(R.string.process_error_authfailure_error);
        }
        else if (error instanceof ServerError) {
            errorToShow = getString(R.string.process_error_server_error);
        }
        else if (error instanceof NetworkError) {
            errorToShow = getString(R.string.process_error_network_error);
        }
        else if (error instanceof ParseError) {
            errorToShow = getString(R.string.process_error_parse_error);
        } else {
            // some other unexpected error
            return;
        }

        showToast(errorToShow);
    }

    /**
     * Clears the loading flag after reporting the error.
     */
    @Override
    public void onNetworkError(VolleyError error) {
        showVolleyError(error);
        isLoading = false;
    }

    /**
     * The repository is created before the adapter and the views are bound before refreshUi, since
     * refreshUi writes into the views and the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_negocio);

        roleId = getIntent().getIntExtra("com.telrirex.vendeya.ROLEID", 0);

        accountName = AppUtils.getAndroidId(getContentResolver());
        accountEmail = AppUtils.getDeviceName(getContentResolver());

        dataManager = new PosRepository();
        requiresNip = dataManager.getConfiguracion().isRestrictedMode();
        sucursales = dataManager.findAllImpuestos();

        // Create presenter
        presenter = new RestController(this);

        // Progress Dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);


        nombreTextView = (TextView) findViewById(R.id.minegocio_nombre_textview);
        vigenciaTextView = (TextView) findViewById(R.id.minegocio_vigencia_textview);

        desdeEditText = (EditText) findViewById(R.id.minegocio_desde_edittext);
        // Both date fields open the picker on click instead of the soft keyboard.
        desdeEditText.setShowSoftInputOnFocus(false);
        hastaEditText = (EditText) findViewById(R.id.minegocio_hasta_edittext);
        hastaEditText.setShowSoftInputOnFocus(false);

        totalFacturacionTextView = (TextView) findViewById(R.id.minegocio_total_facturacion_textview);
        ivaTextView = (TextView) findViewById(R.id.minegocio_iva_textview);
        totalIvaTextView = (TextView) findViewById(R.id.minegocio_total_iva_textview);
        totalTicketsTextView = (TextView) findViewById(R.id.minegocio_total_tickets_textview);
        totalArticulosTextView = (TextView) findViewById(R.id.minegocio_total_articulos_textview);

        sucursalRecyclerView = (RecyclerView) findViewById(R.id.sucursal_recycler_view);
        layoutManager = new LinearLayoutManager(MiNegocioActivity.this);
        sucursalRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL);
        sucursalRecyclerView.addItemDecoration(dividerItemDecoration);

        sucursalAdapter = new BranchAdapter(sucursales);
        sucursalRecyclerView.setAdapter(sucursalAdapter);

        // Click action for the Filter button
        filtrarButton = (ImageButton) findViewById(R.id.minegocio_filtrar_button);
        filtrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterByDates();
            }
        });

        // Click action for the reset filter button
        actualizarVigenciaButton = (ImageButton) findViewById(R.id.minegocio_actualizar_vigencia_button);
        actualizarVigenciaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFilter();
            }
        });

        // Click action to open desde date picker
        desdeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewInUse) {
                String fecha = ((EditText) viewInUse).getText().toString();
                showDateTimePicker(getString(R.string.minegocio_desde_label), fecha, viewInUse);
            }
        });

        // Click action to open hasta date picker
        hastaEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewInUse) {
                String fecha = ((EditText) viewInUse).getText().toString();
                showDateTimePicker(getString(R.string.minegocio_hasta_label), fecha, viewInUse);
            }
        });

        online = ConnectionUtils.isNetworkAvailable();
        // Both branches call refreshUi first so the settings and defaults are in place; the
        // download runs only when online and nothing is stored locally.
        if (online && sucursales.size() == 0) {
            refreshUi();
            fetchData();
        } else {
            refreshUi();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Register listener for network changes
        VendeYAApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        VendeYAApplication.getInstance().clearConnectivityListener(this);
        super.onDestroy();
    }


    /**
     * Writes the chosen date into the field that opened the picker, then forgets it; if no field
     * is remembered, the resulting exception is caught and an error toast shown instead.
     */
    @Override
    public void onDateSelected(Date fecha) {
        try {
            String sFecha = android.text.format.DateFormat.format("dd/MM/yyyy HH:mm", fecha).toString();
            fechaEditText.setText(sFecha);
            fechaEditText = null;
        }
        catch (Exception ex){
            showToast(getString(R.string.minegocio_cambiar_fecha_mensaje_error));
        }
    }

}
