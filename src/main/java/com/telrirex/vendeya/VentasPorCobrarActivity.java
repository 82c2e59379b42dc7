/*
 * Lists outstanding sales from the local repository. The action bar subtitle shows their count and
 * the total of those not cancelled, and a search box filters the list by ficha. Tapping a ticket
 * opens CanalActivity with request 500, and result code 2 or 3 reloads the figures and starts a
 * sync through RestController. The print button builds a "Ventas Por Cobrar" report and sends it
 * over Bluetooth to the printer named "Caja". Printing runs printToCajaPrinter, then
 * printWithDevice, then buildPrintLines, then PrintTask, and only copy type 3 prints anything.
 * Connectivity changes arrive through the application-level listener registered in onResume.
 */
package com.telrirex.vendeya;

import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PosRepository;
import app.adapters.TicketAdapter;
import app.common.AppUtils;
import app.model.Event;
import app.model.Session;
import app.model.Team;
import app.rest.RestController;

import com.android.volley.VolleyError;

import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import printing.BluetoothPrinter;
import printing.PrintCodes;
import printing.PrintLine;
import printing.PrintTask;
import printing.ReceiptFormatter;

public class VentasPorCobrarActivity extends AppCompatActivity implements
        ConnectionUtils.NetworkListener ,RestController.SyncCallback {

    private Button printCutButton;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SearchView searchView;
    private TicketAdapter ticketAdapter;
    PosRepository repository;
    /**
     * Sales shown in the adapter and counted in the subtitle; onActivityResult replaces this with
     * a fresh query.
     */
    RealmResults<Session> ventas;
    boolean online = false;
    /**
     * Set from the restricted-mode configuration; when true, losing the network shows the offline
     * alert.
     */
    boolean alertOnOffline = false;
    /**
     * Used only to delay search queries while typing.
     */
    Handler handler;
    /**
     * Created on the first print and reused for later prints.
     */
    BluetoothPrinter printer = null;
    String deviceId,terminalName;
    androidx.appcompat.app.ActionBar actionBar;
    RestController ticketSyncer;


    /**
     * Adapter callback that opens the selected sale.
     */
    public class TicketClickHandler implements TicketAdapter.TicketListener {

        @Override
        public void onSelected(Session ventaPorCobrar) {
            openTicket(ventaPorCobrar);
        }
    }


    private ArrayList<PrintLine> buildPrintLines(Team impresora, Integer copyType,boolean showTickets) {

        ArrayList<PrintLine> printLines = new ArrayList<>();

        repository.getConfiguracion().isMultiPrinterMode();

        Event receiptSettings = repository.getSettings();


        if ( copyType == 3 ) {

            try {

                if (receiptSettings.getHeaderLine1() != null && receiptSettings.getHeaderLine1().length() > 0)
                    printLines.add(ReceiptFormatter.text(receiptSettings.getHeaderLine1(), PrintCodes.TEXT_NORMAL,PrintCodes.ALIGN_CENTER));

                if (receiptSettings.getHeaderLine2() != null && receiptSettings.getHeaderLine2().length() > 0)
                    printLines.add(ReceiptFormatter.text(receiptSettings.getHeaderLine2(), PrintCodes.TEXT_NORMAL,PrintCodes.ALIGN_CENTER));

                if (receiptSettings.getHeaderLine3() != null && receiptSettings.getHeaderLine3().length() > 0)
                    printLines.add(ReceiptFormatter.text(receiptSettings.getHeaderLine3(), PrintCodes.TEXT_NORMAL,PrintCodes.ALIGN_CENTER));

                if (receiptSettings.getHeaderLine4() != null && receiptSettings.getHeaderLine4().length() > 0)
                    printLines.add(ReceiptFormatter.text(receiptSettings.getHeaderLine4(), PrintCodes.TEXT_NORMAL,PrintCodes.ALIGN_CENTER));

                if (receiptSettings.getHeaderLine5() != null && receiptSettings.getHeaderLine5().length() > 0)
                    printLines.add(ReceiptFormatter.text(receiptSettings.getHeaderLine5(), PrintCodes.TEXT_NORMAL,PrintCodes.ALIGN_CENTER));

                printLines.add(ReceiptFormatter.separator('.'));
                printLines.add(ReceiptFormatter.text("Ventas Por Cobrar", PrintCodes.TEXT_NORMAL, PrintCodes.ALIGN_CENTER));
                printLines.add(ReceiptFormatter.separator('.'));
                printLines.add(ReceiptFormatter.text("Terminal:" + AppUtils.getDeviceName(getContentResolver()), PrintCodes.TEXT_NORMAL, PrintCodes.ALIGN_LEFT));
                printLines.add(ReceiptFormatter.text("Fecha:" + DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()), PrintCodes.TEXT_NORMAL, PrintCodes.ALIGN_LEFT));

                if(showTickets) {
                    printLines.add(ReceiptFormatter.separator('.'));
                    printLines.add(ReceiptFormatter.columns("Ficha, Hora ", "Importe", PrintCodes.TEXT_NORMAL));
                    printLines.add(ReceiptFormatter.separator('.'));
                }

                // Sorted ascending by the repository, so a day header is emitted each time the
                // date changes while iterating.
                RealmResults<Session> ventas = repository.findVentasPorCobrar(Sort.ASCENDING);

                Date fechaVenta = null;

                double totalImporte = 0;
                // The count includes cancelled sales, but the total sums only those with cancelado
                // false. For example, sales of 10, 20 and 30 with the 20 cancelled print "Numero
                // de ventas: 3" and "Total: $40".
                int totalTickets = ventas.size();

                totalImporte = ventas.where()
                        .equalTo("cancelado", Boolean.FALSE)
                        .sum("total").doubleValue();

                java.text.DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

                for(Session venta : ventas) {

                    if(showTickets) {

                        // Compares dates by formatting them to dd-MM-yyyy and parsing them back,
                        // so only the calendar day matters: 09:00 and 18:30 on the same day share
                        // one header. The first ticket always gets a header because fechaVenta
                        // starts null. A ParseException falls into the outer catch.
                        if (fechaVenta == null || !formatter.parse(formatter.format(fechaVenta)).equals(formatter.parse(formatter.format(venta.getFecha()))) ) {

                            fechaVenta = venta.getFecha();
                            printLines.add(ReceiptFormatter.text(formatter.format(fechaVenta), PrintCodes.TEXT_EMPHASIS, PrintCodes.ALIGN_CENTER));
                        }


                        // Billable sales use marked columns and the rest use plain columns. Both
                        // show the ficha number, the time, and getCompletedHours formatted as
                        // currency.
                        if (venta.getBillable())
                            printLines.add(ReceiptFormatter.markedColumns("Ficha " + venta.getPriority() + ", " +
                                            DateFormat.format("HH:mm:ss", venta.getFecha()),
                                    AppUtils.formatNumber(venta.getCompletedHours(), "$#,##0.##"),
                                    PrintCodes.TEXT_NORMAL));
                        else
                            printLines.add(ReceiptFormatter.columns("Ficha " + venta.getPriority() + ", " +
                                            DateFormat.format("HH:mm:ss", venta.getFecha()),
                                    AppUtils.formatNumber(venta.getCompletedHours(), "$#,##0.##"),
                                    PrintCodes.TEXT_NORMAL)
                            );
                    }
                }

                // The summary is printed whether or not the per-ticket rows were included.
                printLines.add( ReceiptFormatter.separator('.') );
                printLines.add( ReceiptFormatter.text("Numero de ventas: " + AppUtils.formatNumber((double)totalTickets, "#,##0.##"),PrintCodes.TEXT_NORMAL, PrintCodes.ALIGN_RIGHT));
                printLines.add( ReceiptFormatter.text("Total: " + AppUtils.formatNumber(totalImporte, "$#,##0.##"),PrintCodes.TEXT_NORMAL, PrintCodes.ALIGN_RIGHT));
                printLines.add( ReceiptFormatter.feedLine());
                printLines.add( ReceiptFormatter.feedLine());
                printLines.add( ReceiptFormatter.feedLine());
                printLines.add( ReceiptFormatter.feedLine());


            } catch (Exception exc) {
                showToast(getString(R.string.canal_mensaje_actualizar_estado_error));
            }
        }

        return printLines;
    }

    /**
     * Uses the first printer from findImpresorasSinId whose name equals "Caja", ignoring case. If
     * there is none, a toast is shown; otherwise only copy type 3 goes on to print.
     */
    private void printToCajaPrinter(int copyType, boolean showTickets) {

        Team impresora = null;
        for (Team otherPrinter : repository.findImpresorasSinId() ) {
            if( otherPrinter.getName().equalsIgnoreCase("Caja") ) {
                impresora = otherPrinter;
                break;
            }
        }

        if(impresora != null) {

            if(copyType == 3) {
                printWithDevice(impresora, copyType, showTickets);
            }
        }
        else {
            showToast(getString(R.string.canal_mensaje_no_impresoras_error));
        }

    }

    /**
     * Prints the report with the per-ticket rows included.
     */
    private void printAllTickets(int copyType) {
        printToCajaPrinter(copyType,true);
    }

    /**
     * Prints only the header and the summary totals.
     */
    private void printTotalsOnly(int copyType) {
        printToCajaPrinter(copyType,false);
    }


    /**
     * Connects to the printer and then builds the lines, running them through a PrintTask bound to
     * this activity. A null connection shows the no-printer toast. IOException shows the
     * Bluetooth-off message, and a configuration error shows its own message.
     */
    private void printWithDevice(Team impresora, Integer copyType,boolean showTickets) {

        try {

            if(printer == null) printer = new BluetoothPrinter();

            if(copyType == 3) {

                BluetoothPrinter.PrinterConnection printerConnection =  printer.connect(impresora);

                if( printerConnection != null) {

                    ArrayList<PrintLine> printLines = buildPrintLines(impresora,copyType,showTickets);
                    PrintTask printTask = new PrintTask(this, printerConnection);
                    printTask.execute(printLines);
                }
                else {
                    showToast(getString(R.string.canal_mensaje_no_impresoras_error));
                }
            }
        }
        catch (IOException ex) {
            showToast(getString(R.string.canal_mensaje_impresora_bluetooh_off_error));
        }
        catch (BluetoothPrinter.PrinterConfigException ex) {
            showToast(ex.getMessage());
        }
        catch (BluetoothPrinter.BluetoothDisabledException ex) {
            // Asks the system to enable Bluetooth with request code 1; onActivityResult acts only
            // on request 500, so this result is ignored.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1);
        }

    }

    private void showToast(String mensaje){
        Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
    }

    /**
     * RestController callback; messages are shown as long toasts.
     */
    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns result code 1 to the caller before closing.
        this.setResult(1,new Intent());
        finish();
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if ( event.getAction() == KeyEvent.ACTION_UP ) {

            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_BACK:
                    return super.dispatchKeyEvent(event);

                // Enter key-up events are not passed to super, so no view receives them. Enter
                // key-down and every other key are dispatched normally.
                case KeyEvent.KEYCODE_ENTER:
                    return false;

                default:
                    return super.dispatchKeyEvent(event);
            }
        }  else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void setBusy(boolean busy) {
    }

    /**
     * Called through the application listener. It records the state and, in restricted mode,
     * alerts when the connection is lost.
     */
    @Override
    public void onNetworkChanged(boolean isConnected) {
        this.online = isConnected;
        if( alertOnOffline && ! isConnected ) ConnectionUtils.showNoConnectionAlert(this);

    }


    public void openTicket(Session venta)
    {
        Intent intent = new Intent(this, CanalActivity.class);
        intent.putExtra("com.telrirex.vendeya.TICKETFOLIO",venta.getUuid());
        // Request 500 is what onActivityResult checks before it reloads and syncs.
        startActivityForResult(intent, 500);
    }


    /**
     * Maps the Volley error type to a message. In Volley, NoConnectionError is a subclass of
     * NetworkError, so it must be tested first. Any other type leaves the id at 0 and shows
     * nothing.
     */
    public void showRequestError(com.android.volley.VolleyError error) {

        int resourceId = 0;

        if (error instanceof com.android.volley.TimeoutError) {
            resourceId = R.string.process_error_timeout;
        }
        else if (error instanceof com.android.volley.NoConnectionError) {
            resourceId = R.string.process_error_noconection_error;
        }
        else if (error instanceof com.android.volley.AuthFailureError) {
            resourceId = R.string.process_error_authfailure_error;
        }
        else if (error instanceof com.android.volley.ServerError) {
            resourceId = R.string.process_error_server_error;
        }
        else if (error instanceof com.android.volley.NetworkError) {
            resourceId = R.string.process_error_network_error;
        }
        else if (error instanceof com.android.volley.ParseError) {
            resourceId = R.string.process_error_parse_error;
        }

        if(resourceId > 0 ) {
            Toast.makeText(this, getString(resourceId) ,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNetworkError(VolleyError error) {
        showRequestError(error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only result codes 2 and 3 from the ticket screen trigger the refresh; other results
        // leave the list and subtitle as they are.
        if(requestCode == 500 && (resultCode == 2 || resultCode == 3)) {

            ventas = repository.findVentasCobrables();

            double totalImporte = ventas.where()
                    .equalTo( "cancelado",Boolean.FALSE)
                    .sum("total").doubleValue();

            // The template receives the count, which includes cancelled sales, and the
            // currency-formatted total of sales that are not cancelled.
            actionBar.setSubtitle(
                    AppUtils.formatTemplate(getString(R.string.ventas_total_tickets_label),
                            new String[]{
                                    ventas.size()+"",
                                    AppUtils.formatNumber(totalImporte,"$#,##0.##")
                            })
            );

            syncTickets();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ventas_por_cobrar);

        actionBar = getSupportActionBar();

        // The sync controller reports back to this activity through the SyncCallback methods.
        ticketSyncer = new RestController(this);

        online = ConnectionUtils.isNetworkAvailable();

        deviceId = AppUtils.getAndroidId(getContentResolver());
        terminalName = AppUtils.getDeviceName(getContentResolver());

        repository = new PosRepository();
        // Restricted mode decides whether losing the network shows an alert.
        alertOnOffline = repository.getConfiguracion().isRestrictedMode();

        ventas = repository.findVentasCobrables();
        double totalImporte = ventas.where()
                .equalTo( "cancelado",Boolean.FALSE)
                .sum("total").doubleValue();

        actionBar.setSubtitle(
                AppUtils.formatTemplate(getString(R.string.ventas_total_tickets_label),
                        new String[]{
                                ventas.size()+"",
                                AppUtils.formatNumber(totalImporte,"$#,##0.##")
                        })
        );

        recyclerView = findViewById(R.id.ticket_por_cobrar_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Orientation 1 is vertical.
        recyclerView.addItemDecoration(new DividerItemDecoration(
                this, 1
        ));//DividerItemDecoration.VERTICAL

        ticketAdapter = new TicketAdapter(ventas,new TicketClickHandler());
        recyclerView.setAdapter(ticketAdapter);

        printCutButton = (Button) findViewById(R.id.venta_por_cobrar_imprimir_corte_button);
        printCutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VentasPorCobrarActivity.this);
                builder.setTitle(R.string.dialogo_imprimir_ventas_titulo)
                        .setMessage(R.string.dialogo_imprimir_ventas_por_cobrar_mensaje)
                        .setPositiveButton(R.string.ventas_dialog_boton_todo, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                printAllTickets(3);
                            }
                        })
                        .setNegativeButton(R.string.ventas_dialog_boton_totales, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                printTotalsOnly(3);
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        handler = new Handler();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ventas_por_cobrar, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.boton_ventas_por_cobrar_accion_buscar);
        searchView = (SearchView) searchItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String query) {
                // filter recycler view after a short pause in typing
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ticketAdapter.updateData(repository.searchVentasPorFicha(query));
                    }
                }, 400);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query searches immediately, without the delay.
                ticketAdapter.updateData(repository.searchVentasPorFicha(query));
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Registered in onResume and cleared only in onDestroy, so the activity keeps receiving
        // network changes while paused or stopped.
        VendeYAApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        VendeYAApplication.getInstance().clearConnectivityListener(this);
        super.onDestroy();
    }

    @Override
    public void onProgress(int tipo, String name) {

    }

    @Override
    public void onStart(int tipo, String name) {

    }

    /**
     * The sync is skipped without any message when there is no network.
     */
    public void syncTickets() {
        if(ConnectionUtils.isNetworkAvailable())
            ticketSyncer.syncTicket(deviceId,this);
    }

}
