/*
 * Lets the user link each stored print point (Team) to a Bluetooth printer. Selecting a print
 * point checks permissions, clears earlier results, starts Bluetooth discovery and opens a dialog
 * that fills as discoveryReceiver adds named devices of the two accepted major classes. Picking a
 * device stops the scan and prints a short test header with the print point's name. The device's
 * name and address are saved to the print point and the list is reloaded only after the print task
 * reports completion. The BluetoothPrinter helper is created in onCreate when permissions allow,
 * or later in startDiscovery or printTestPage.
 */
package com.telrirex.vendeya;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.adapters.PosRepository;
import app.adapters.PrintPointAdapter;

import app.model.Team;

import printing.BluetoothPrinter;
import printing.PrintCodes;
import printing.PrintLine;
import printing.PrintTask;
import printing.ReceiptFormatter;

/**
 * Receives print-point selections from PrintPointAdapter and connectivity changes from the
 * application.
 */
public class PuntoImpresionActivity extends AppCompatActivity implements PrintPointAdapter.PrintPointListener,
        ConnectionUtils.NetworkListener {

    private RecyclerView.LayoutManager layoutManager;
    boolean isOnline = false;
    PosRepository dataManager;

    /**
     * Both may still be null after onCreate, when the permission request or an exception skipped
     * them; startDiscovery creates both if the helper is null.
     */
    BluetoothPrinter bluetoothHelper = null;
    BluetoothAdapter bluetoothAdapter = null;
    private RecyclerView recyclerView;
    private PrintPointAdapter printerAdapter;
    RealmResults<Team> printers;

    /**
     * Deduplicates repeated discovery reports. BluetoothDevice equality compares addresses, so the
     * same printer seen twice is listed once.
     */
    Set<BluetoothDevice> foundDevices = new HashSet<BluetoothDevice>();

    // Create a BroadcastReceiver for ACTION_FOUND
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Unnamed devices are skipped, since the list shows names and printTestPage
                // rejects a device without one.
                if( device.getName() == null )
                    return;

                // Only imaging (1536) or uncategorized (7936) major device classes
                if( device.getBluetoothClass().getMajorDeviceClass() == 1536 || device.getBluetoothClass().getMajorDeviceClass() == 7936 ) {
                    // add returns false for a device already found, so deviceNames and deviceList
                    // grow together and keep the same index for each device.
                    if( foundDevices.add( device ) ) {
                        deviceNames.add( device.getName() + " " + device.getAddress());
                        deviceList.add( device );
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * deviceAdapter shows deviceNames in the selection dialog, and deviceList holds the matching
     * device at the same position.
     */
    ArrayAdapter deviceAdapter = null;
    List<String> deviceNames = new ArrayList<String>();
    ArrayList<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();

    /**
     * The activity itself, used as the context for the printer dialog built in startDiscovery.
     */
    Context context;

    private static final String[] downloadPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Requested by startDiscovery on Android 12 and later when scan or connect permission is
     * missing, with the same request code 2 that onCreate uses.
     */
    private static final String[] scanPermissions = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_punto_impresion );

        dataManager = new PosRepository();
        // Restricted-mode setting; it decides whether losing connectivity raises an alert.
        isOnline = dataManager.getConfiguracion().isRestrictedMode();
        printers = dataManager.findAllImpresoras();
        recyclerView = findViewById( R.id.punto_impresion_recycler_view );
        layoutManager = new LinearLayoutManager( this );
        recyclerView.setLayoutManager( layoutManager );
        recyclerView.addItemDecoration( new DividerItemDecoration( this, 1 ) );
        printerAdapter = new PrintPointAdapter( printers, this );
        recyclerView.setAdapter( printerAdapter );

        // Backed by deviceNames, so clearing or adding to that list and then calling
        // notifyDataSetChanged updates the dialog.
        deviceAdapter = new ArrayAdapter( this, android.R.layout.simple_list_item_1, deviceNames );

        context = this;

        try {

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
                // On Android 12+ without BLUETOOTH_CONNECT, the permission is requested and
                // onCreate returns early after setting up the up button and the connectivity
                // listener. That skips the helper; startDiscovery creates the helper later if it
                // is still null.
                int PERMISSION_REQUEST_BLUETOOTH = 2;
                // For Android 12 and above
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    // Request the permission
                    ActivityCompat.requestPermissions( this,
                            new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                            PERMISSION_REQUEST_BLUETOOTH);
                    getSupportActionBar().setDisplayHomeAsUpEnabled( true );
                    VendeYAApplication.getInstance().setConnectivityListener( this );
                    return;
                }
            }

            bluetoothHelper = new BluetoothPrinter();
            bluetoothAdapter = bluetoothHelper.getAdapter();
        }catch(IOException ex) {

        } catch( BluetoothPrinter.PrinterConfigException ex ) {
            // A configuration problem is shown as a toast. A disabled adapter instead opens the
            // system request to turn Bluetooth on, and an IOException is ignored here.
            showToast(ex.getMessage());
        } catch( BluetoothPrinter.BluetoothDisabledException ex ) {
            // Enable Bluetooth
            startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        VendeYAApplication.getInstance().setConnectivityListener( this );
    }

    private void showToast( String message ) {
        Toast toast = Toast.makeText( this, message, Toast.LENGTH_LONG );
        toast.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The release of Enter is swallowed without reaching the views; every other key event
        // passes through normally.
        if (event.getAction() != KeyEvent.ACTION_UP) return super.dispatchKeyEvent( event );
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) return false;
        return super.dispatchKeyEvent( event );
    }

    @Override
    public void onNetworkChanged( boolean isConnected ) {
        // Fires on each disconnect report while restricted mode is on, since isOnline is not
        // changed by connectivity.
        if (isOnline && !isConnected) {
            ConnectionUtils.showNoConnectionAlert( this );
        }
    }

    @Override
    public void onSelected( final Team team ) {

        startDiscovery( team );
    }

    /**
     * Steps run in order: scan and connect permission on Android 12 and later, helper creation,
     * clearing of old results, stopping any running scan, location permission, starting discovery,
     * registering the receiver, and showing the dialog. A missing permission triggers a request
     * and returns without scanning, so the user selects the print point again after granting.
     */
    private void startDiscovery( final Team team ) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ( ContextCompat.checkSelfPermission( this, Manifest.permission.BLUETOOTH_SCAN ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission( this, Manifest.permission.BLUETOOTH_CONNECT ) != PackageManager.PERMISSION_GRANTED ) ) {
            ActivityCompat.requestPermissions( this, scanPermissions, 2 );
            return;
        }
        try {
            if( bluetoothHelper == null ) {
                bluetoothHelper = new BluetoothPrinter();
                bluetoothAdapter = bluetoothHelper.getAdapter();
            }

            // All three lists are cleared together so indexes stay aligned and the dialog starts
            // empty.
            foundDevices.clear();

            deviceNames.clear();
            deviceList.clear();
            deviceAdapter.notifyDataSetChanged();
            // Cancel any existing discovery
            if( bluetoothAdapter.isDiscovering() ) {
                bluetoothAdapter.cancelDiscovery();
            }

            // Fine location is checked on every version; without it the request uses code 1001 and
            // discovery does not start.
            if( ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        1001);
                return;
            }


            // Start looking for devices
            bluetoothAdapter.startDiscovery();

            IntentFilter discoveryFilter = new IntentFilter( BluetoothDevice.ACTION_FOUND);
            // The receiver is registered on every scan and unregistered when the dialog closes.
            this.registerReceiver(discoveryReceiver, discoveryFilter);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle( R.string.punto_impresion_impresoras_label );

            // Set the adapter and the onClickListener
            builder.setSingleChoiceItems(deviceAdapter, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    try {

                        if (bluetoothAdapter.isDiscovering()) {
                            bluetoothAdapter.cancelDiscovery();
                            unregisterReceiver(discoveryReceiver);
                        }
                        // Valid because deviceNames and deviceList are filled in the same order by
                        // the receiver.
                        BluetoothDevice device = deviceList.get(which);

                        printTestPage( team, device );
                    }catch(IllegalArgumentException ex ) {

                    }
                }
            });

            // Any way of closing the dialog stops the scan and removes the receiver. After a
            // selection it may already be removed, which is ignored.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        if (bluetoothAdapter.isDiscovering()) {
                            bluetoothAdapter.cancelDiscovery();
                        }
                        unregisterReceiver(discoveryReceiver);
                    }catch( IllegalArgumentException ex ) {

                    }
                }
            });

            // The dialog lists devices as they are found, because the receiver keeps updating
            // deviceAdapter while it is open.
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch( IOException ex ) {
            // An IOException from creating the helper is reported as Bluetooth being off; the two
            // printer exceptions show their own message.
            showToast( getString( R.string.punto_impresion_impresora_bluetooth_off_error ) );
        } catch( BluetoothPrinter.PrinterConfigException | BluetoothPrinter.BluetoothDisabledException ex ) {
            showToast( ex.getMessage() );
        }
    }

    /**
     * Runs on the UI thread whatever thread the print callback uses, because it updates the
     * adapter. It stores the device's name and address on the print point by id and reloads every
     * print point into the list. Any exception shows the save-error toast.
     */
    public void savePrinter( final Team team, final BluetoothDevice device ) {

            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    try{
                        dataManager.updateImpresora( team.getId(), String.valueOf( device.getName() ), String.valueOf( device.getAddress() ));
                        printerAdapter.setItems( dataManager.findAllImpresoras() );
                    } catch(Exception ex ) {
                        showToast( getString( R.string.punto_impresion_guardar_punto_error ) );
                    }
                }
            });

    }

    /**
     * Creates the helper if needed, refuses devices without a name, connects and prints three
     * lines: a dash separator, the print point name centred in bold, and another separator. Only
     * onPrintCompleted saves the device, so a failed print leaves the print point unchanged.
     */
    private void printTestPage( final Team team, final BluetoothDevice device ) {

        String message = "";
        try {
            if( bluetoothHelper == null ) {
                bluetoothHelper = new BluetoothPrinter();
            }
            if( device.getName() == null ) {
                message = getString( R.string.punto_impresion_dispositivo_no_identificador_error );
                showToast( message );
                return;
            }


            // An IOException from connecting is reported as Bluetooth being off.
            BluetoothPrinter.PrinterConnection printer = bluetoothHelper.connect( device );
            ArrayList<PrintLine> line = new ArrayList<PrintLine>();
            line.add(ReceiptFormatter.separator('-'));
            line.add(ReceiptFormatter.format(team.getName(), PrintCodes.ALIGN_CENTER, PrintCodes.STYLE_BOLD));
            line.add(ReceiptFormatter.separator('-'));

            PrintTask task = new PrintTask(this, printer, new PrintTask.PrintTaskListener() {
                @Override
                public void onPrintFailed() {

                }

                @Override
                public void onPrintCompleted(Team printed) {
                    savePrinter( team, device );
                }
            } );
            task.execute( line );

        } catch( IOException ex ) {
            message = getString( R.string.punto_impresion_impresora_bluetooth_off_error);
            showToast( message );
        } catch( BluetoothPrinter.PrinterConfigException | BluetoothPrinter.BluetoothDisabledException ex ) {
            message = ex.getMessage();
            showToast( message );
        }
    }


    /**
     * The receiver is registered only while scanning and may already be removed by the dialog, so
     * the IllegalArgumentException from unregistering it is ignored.
     */
    @Override
    protected void onDestroy() {
        VendeYAApplication.getInstance().clearConnectivityListener( this );
        try{
            super.onDestroy();
            this.unregisterReceiver(discoveryReceiver);
        }catch(IllegalArgumentException ex ) {

        }
    }
}
