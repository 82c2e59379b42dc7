/*
 * Lets a device be registered as a terminal with a typed or scanned key, then downloads the
 * terminal's data through a chain of requests before opening the start screen. onCreate sets up
 * the notification channels, the REST controller and the buttons. It jumps straight to the start
 * screen when a branch is already stored and the repository holds channels with orders. The
 * associate button sends the key with the device id and name, and the controller reports each
 * stage back through the SyncCallback methods: onStart shows the progress dialog and onProgress
 * starts the next request. The progress dialog is shared state, and showToast dismisses it, so
 * every message also ends the busy display.
 */
package com.telrirex.vendeya;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import app.adapters.PosRepository;
import app.common.AppUtils;
import app.common.MessageLabels;
import app.rest.RestController;

public class RegistrarTerminalActivity extends AppCompatActivity implements RestController.SyncCallback {

    /**
     * Builds two channels with their own ids, names and sounds but the same default importance and
     * sonification attributes. Below API 26 the method does nothing, because channels do not exist
     * there.
     */
    private void createNotificationChannels() {
        Uri pedidosSoundUri = Uri.parse("android.resource://" + getPackageName() + "/2131755011");
        Uri vigenciaSoundUri = Uri.parse("android.resource://" + getPackageName() + "/2131755008");
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = (CharSequence)getString(R.string.notification_channel_name_pedidos);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("com.telrirex.vendeya.CHANNELPEDIDOSID", name, importance);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(pedidosSoundUri, audioAttributes);

            name = (CharSequence)getString(R.string.notification_channel_name_vigencia);
            NotificationChannel channel2 = new NotificationChannel("com.telrirex.vendeya.CHANNELVIGENCIAID", name, importance);
            channel2.setSound(vigenciaSoundUri, audioAttributes);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            notificationManager.createNotificationChannel(channel2);

        }
    }

    Button associateButton, infoButton, helpButton, contactButton;
    ImageButton scanButton;
    EditText keyEditText;
    ProgressDialog progressDialog;
    /**
     * Read from the content resolver in onCreate and sent with the registration and with every
     * download request. The associate button refuses to register when either value is null or
     * empty.
     */
    String terminalId, terminalName;
    /**
     * Built once in onCreate with this activity, and each request is given this activity as its
     * callback.
     */
    RestController presenter;
    
    TextView whatIsTextView, versionTextView;
    
    /**
     * Local repository queried at startup for channels with orders, and again after the last
     * download for the client count.
     */
    PosRepository dataStore;

    /**
     * Clears any activities above an existing start screen and reuses it instead of stacking a new
     * one. It forwards whatever extras started this activity, and finishes this one so Back does
     * not return to registration.
     */
    private void goToInicio() {
        Intent menuIntent = new Intent(RegistrarTerminalActivity.this, InicioActivity.class);
        menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (getIntent().getExtras() != null) {
            menuIntent.putExtras(getIntent().getExtras());
        }
        startActivity(menuIntent);
        finish();
    }
                       
    /**
     * The outcome arrives later through this activity's SyncCallback methods, not as a return
     * value.
     */
    private void registerTerminal(String registrationKey) {
        presenter.registerTerminal(registrationKey, terminalId, terminalName, this);
    }
        
    /**
     * Dismisses the progress dialog before showing the toast, so every message also clears the
     * busy display. This includes validation messages shown when no dialog is open.
     */
    private void showToast(String message) {
        progressDialog.dismiss();
        Toast.makeText(RegistrarTerminalActivity.this,
                message, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    /**
     * Left empty because the busy state is shown through the progress dialog in onStart instead.
     */
    @Override
    public void setBusy(boolean busy) {        
    }

    /**
     * Each reported code starts one request with the same terminal id, forming a chain: 1 requests
     * catalogs, 2 clients, 5 employees, 12 managers, 6 inventories, 7 expense concepts, 8 tickets,
     * and 9 ends it. Each code is tested on its own, so any other value does nothing.
     */
    @Override
    public void onProgress(int progress, String message) {
        if (1 == progress) {
            // Stores the branch by rereading the key field at this moment, so the value saved is
            // whatever the field holds when the callback arrives. onCreate checks this stored
            // branch to decide whether to skip registration.
            AppUtils.storeBranch(keyEditText.getText().toString(), RegistrarTerminalActivity.this);
            progressDialog.dismiss();
            presenter.getCatalogs(terminalId, RegistrarTerminalActivity.this);
        }
        if (2 == progress) {
            presenter.getClients(terminalId, RegistrarTerminalActivity.this);
        }
        if (5 == progress) {
            presenter.getEmployees(terminalId, RegistrarTerminalActivity.this);
        }
        if (12 == progress) {
            presenter.getManagers(terminalId, RegistrarTerminalActivity.this);
        }
        if (6 == progress) {
            presenter.getInventories(terminalId, RegistrarTerminalActivity.this);
        }
        if (7 == progress) {
            presenter.getExpenseConcepts(terminalId, RegistrarTerminalActivity.this);
        }
        if (8 == progress) {
            presenter.getTickets(terminalId, RegistrarTerminalActivity.this);
        }
        if (9 == progress) {
            showToast(getString(R.string.registrar_terminal_mensaje_descarga_completa));
            // Saves the number of clients now in the repository, counted from the sorted client
            // list, before leaving for the start screen.
            AppUtils.storeClientCount(dataStore.findClientesSorted().size(), RegistrarTerminalActivity.this);
            goToInicio();
        }        
    }
           
    /**
     * Maps a Volley error to a message by its type. NoConnectionError is tested before
     * NetworkError because Volley makes it a subclass of NetworkError, and it would otherwise get
     * the general network message. An error of none of the listed types shows nothing.
     */
    public void showRequestError(VolleyError error) {
        if (error instanceof TimeoutError) {
            showToast(getString(R.string.process_error_timeout));
        } else 
        if (error instanceof NoConnectionError) {
            showToast(getString(R.string.process_error_noconection_error));
        } else 
        if (error instanceof com.android.volley.AuthFailureError) {
            showToast(getString(R.string.process_error_authfailure_error));
        } else 
        if (error instanceof ServerError) {
            showToast(getString(R.string.process_error_server_error));
        } else 
        if (error instanceof NetworkError) {
            showToast(getString(R.string.process_error_network_error));
        } else 
        if (error instanceof ParseError) {
            showToast(getString(R.string.process_error_parse_error));
        }
    }
    
    @Override
    public void onNetworkError(VolleyError error) {
        showRequestError(error);
    }
    
    /**
     * Only the key-up of Enter is consumed, by returning false without passing it on. Its key-down
     * and every other key still reach the views.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Just ignore the [Enter] key
        if(event.getAction() == KeyEvent.ACTION_UP){
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }
           
    /**
     * Request code 100 matches the scanner started by the scan button, and result code 1 is the
     * scanner's success result, whose intent carries the scanned text that replaces the key field.
     * A cancelled scan returns result 0 and leaves the field unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == 1) {
                keyEditText.setText(data.getStringExtra("com.telrirex.vendeya.CODIGO"));
            }
        }
    }


    /**
     * The controller and views must exist before the listeners and the startup check use them. The
     * terminal id and name are read once here and used by all later requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrar_terminal);        
        getSupportActionBar().setTitle(R.string.registrar_terminal_title);

        createNotificationChannels();
                
        presenter = new RestController(this);

        associateButton = (Button)findViewById(R.id.asociarButton);
        scanButton = (ImageButton)findViewById(R.id.registrar_terminal_escanear_button);
        keyEditText = (EditText)findViewById(R.id.llaveEditText);
        infoButton = (Button)findViewById(R.id.infoButton);
        helpButton = (Button)findViewById(R.id.ayudaButton);
        contactButton = (Button)findViewById(R.id.contactoButton);
        whatIsTextView = (TextView)findViewById(R.id.registrar_terminal_que_es_textview);
        versionTextView = (TextView)findViewById(R.id.registrar_terminal_version_textview);
        versionTextView.setText(MessageLabels.getInstance().formatAboutVersion("4.5.0"));
        
        // Shared by all stages, and tapping outside it does not close it. It stays open until
        // showToast or code 1 in onProgress dismisses it.
        progressDialog = new ProgressDialog(RegistrarTerminalActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        terminalId = AppUtils.getAndroidId(getContentResolver());
        terminalName = AppUtils.getDeviceName(getContentResolver());

        dataStore = new PosRepository();

        // Checks the device id, then the device name, then the key, and shows the message for the
        // first one that is null or empty. Registration is sent only when all three are present.
        associateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (terminalId != null && terminalId.length() > 0) {
                        if (terminalName != null && terminalName.length() > 0) {
                            String registrationKey = keyEditText.getText().toString();
                            if (registrationKey.length() > 0) {
                                registerTerminal(registrationKey);
                            } else {
                                showToast(getString(R.string.registrar_terminal_mensaje_escriba_codigo));
                            }
                        } else {
                            showToast(getString(R.string.registrar_terminal_error_terminal_nombre));
                        }
                    } else {
                        showToast(getString(R.string.registrar_terminal_error_terminal_id));
                    }
                }
            });

        // Request code 100 routes the scanner's result back to onActivityResult.
        scanButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                   Intent intent = new Intent(getApplicationContext(), ScannerActivity.class);
                   startActivityForResult(intent, 100);
                }
            });
        
        // Opens the chat page in an external viewer and tells the user it is opening. showToast
        // also dismisses the progress dialog.
        infoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                   Intent infoIntent  = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/ExamplePage"));
                   startActivity(infoIntent);
                   showToast(getString(R.string.registrar_terminal_abriendo_messenger_mesage));
                }
            });

        helpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                   Intent helpIntent  = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/panel/ayuda"));
                   startActivity(helpIntent);                 
                }
            });

        contactButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                   Intent contactIntent  = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/panel/contacto"));
                   startActivity(contactIntent);
                }
            });
        
        // Explains what the key is. The negative button opens the manual page on associating a
        // branch, and the neutral button opens the same chat as the info button.
        whatIsTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(v.getContext())
                        .setTitle(getString(R.string.registrar_terminal_que_es_llave_label))
                        .setMessage(getString(R.string.registrar_terminal_llave_es_label))           
                        .setNegativeButton(R.string.registrar_terminal_como_asociar_label,
                           new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/manual/asociarSucursal"));
                                    startActivity(intent);
                                }
                            })
                        .setNeutralButton(R.string.registrar_terminal_info_label, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/ExamplePage"));
                                    startActivity(intent);
                                    showToast(getString(R.string.registrar_terminal_abriendo_messenger_mesage));
                                }
                        })
                        .show();
                }
            });

        // Skips registration when a branch was stored earlier and the repository already holds at
        // least one channel with orders. Otherwise this screen stays open.
        if (AppUtils.getStoredBranch(this) != null) {
       	    if (dataStore.findCanalesConPedidos().size() > 0) {
                goToInicio();
     		    return;
    	    }
        }

   	}
		
    /**
     * Sets the dialog text for the stage named by the code and shows the dialog again, since
     * showToast and code 1 of onProgress may have dismissed it. Codes 1, 2, 5, 12, 6, 7, 8 and 9
     * each have a message, and any other code changes nothing.
     */
    @Override
    public void onStart(int progress, String message) {
        if (1 == progress) {
            progressDialog.setMessage(getResources().getString(R.string.registrar_terminal_registrando));
            progressDialog.show();
        }
        if (2 == progress) {
            progressDialog.setMessage(MessageLabels.getInstance().formatLoadingMenu());
            progressDialog.show();
        }
        if (5 == progress) {
            progressDialog.setMessage(getString(R.string.inicio_mensaje_descargando_clientes));
            progressDialog.show();
        }
        if (12 == progress) {
            progressDialog.setMessage(getString(R.string.inicio_mensaje_descargando_empleados));
            progressDialog.show();
        }
        if (6 == progress) {
            progressDialog.setMessage(getString(R.string.inicio_mensaje_descargando_gerentes));
            progressDialog.show();
        }
        if (7 == progress) {
            progressDialog.setMessage(getString(R.string.inicio_mensaje_descargando_inventario));
            progressDialog.show();
        }
        if (8 == progress) {
            progressDialog.setMessage(getString(R.string.inicio_mensaje_descargando_gastoconceptos));
            progressDialog.show();
        }
        if (9 == progress) {
            progressDialog.setMessage(getString(R.string.inicio_mensaje_descargando_ticketsporcobrar));
            progressDialog.show();
        }
    }
                        
}
