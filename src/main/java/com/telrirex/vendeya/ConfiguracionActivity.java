/*
 * Shows the point-of-sale settings form. onCreate loads every value from
 * PosRepository.getConfiguracion() into working fields and widgets, listeners keep those fields in
 * step with user edits, and saveForm writes them all back in one updateConfiguracion call. The
 * GERENTEREADONLY intent extra disables the inputs and hides the save button. Two toggles need a
 * manager: without authorization the click is undone and NipActivity is launched, and only its
 * result code 11 applies the change. The open-for-orders button runs a separate flow: after an
 * optional confirmation a push token is fetched, ReloadHandler stores it and syncs it through
 * RestController, and that controller's callbacks into this activity show progress, report errors
 * and, on progress code 16, send the opposite open state.
 */
package com.telrirex.vendeya;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Map;

import app.adapters.PosRepository;

import app.common.AppUtils;
import app.common.NumberRangeFilter;
import app.common.PushTokenSupport;

import app.model.Flag;
import app.model.PosSettings;
import app.model.Product;

import app.rest.RestController;

/**
 * Implements RestController.SyncCallback so it can be passed as the callback of syncToken and
 * syncBranchOpenState. It also implements NetworkListener so it can register with the application
 * object for connectivity changes between onCreate and onDestroy.
 */
public class ConfiguracionActivity extends AppCompatActivity implements RestController.SyncCallback, com.telrirex.vendeya.ConnectionUtils.NetworkListener {

    /**
     * Local store the form reads in onCreate and writes in saveForm. It is also asked for manager
     * authorization, payment methods and sales still pending sync.
     */
    PosRepository configStore;
    /**
     * Holds a ReloadHandler, whose onTokenReceived continues the open-for-orders flow after
     * fetchPushToken.
     */
    PushTokenSupport closeHandler;
    RestController syncManager;
    /**
     * Created near the end of onCreate. It is shown only for sync start code 15 and dismissed by
     * showMessage and showRequestError.
     */
    ProgressDialog progressDialog;

    /**
     * Android ID, sent with both syncToken and syncBranchOpenState.
     */
    String deviceId;
    String secondaryId;

    /**
     * onCreate replaces this with the intent extra, which defaults to false, so this initial true
     * never reaches the widgets.
     */
    boolean readOnly = true;

    /**
     * Working copies of the settings: filled from PosSettings in onCreate, changed by listeners
     * and dialogs, and persisted only by saveForm.
     */
    Integer taxPercent;
    Integer discountPercent;
    double discountAmount;
    double shippingCost;
    /**
     * Spinner labels in the same order as each adapter, so a spinner position indexes straight
     * into these arrays.
     */
    String[] paymentNames;
    String[] kitchenFontLabels;
    Long paymentMethodId;
    Integer fichaValue;
    int kitchenFontSize;
    /**
     * onCreate overwrites this with the stored column count; 2 is also the smallest choice the
     * grid dialog offers.
     */
    int gridSize = 2;
    boolean taxIncluded;
    boolean printFicha;
    boolean quickAdd;
    boolean printTicket;
    boolean groupedPrep;
    boolean summaryCommand;
    boolean groupDish;
    boolean channelSelect;
    boolean scannerEnabled;
    boolean gridLayoutEnabled;
    boolean restrictSales;
    boolean employeeRequired;
    boolean restrictFinished;
    /**
     * Each spinner ignores its first onItemSelected call, which follows the selection made during
     * onCreate. This keeps the stored payment id and font size until the user actually picks.
     */
    boolean paymentInitialized = false;
    boolean kitchenFontInitialized = false;
    /**
     * Cached open-for-orders flag, read again from the store on every network change.
     */
    boolean sucursalOpen = false;

    Button taxButton;
    ToggleButton taxIncludedToggle;
    EditText discountPercentEdit;
    EditText discountAmountEdit;
    EditText shippingCostEdit;
    Spinner paymentSpinner;
    Spinner kitchenFontSpinner;
    EditText fichaEdit;
    ToggleButton printFichaToggle;
    ToggleButton quickAddToggle;
    ToggleButton printTicketToggle;
    ToggleButton groupedPrepToggle;
    ToggleButton summaryCommandToggle;
    ToggleButton groupDishToggle;
    ToggleButton channelSelectToggle;
    ToggleButton scannerToggle;
    ToggleButton gridLayoutToggle;
    ToggleButton restrictSalesToggle;
    ToggleButton employeeRequiredToggle;
    ToggleButton restrictFinishedToggle;
    Button gridSizeButton;
    Button openForOrdersButton;

    /**
     * Receives the NipActivity result for the employee-required toggle, and only code 11 applies
     * the change. handleEmployeeToggle reset the toggle before launching, so flipping the field
     * here gives the state the user clicked toward: false becomes true. The change is shown but
     * not stored until saveForm.
     */
    ActivityResultLauncher<Intent> employeeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == 11) {
                employeeRequired = !employeeRequired;
                employeeRequiredToggle.setChecked(employeeRequired);
                showToast(getString(R.string.configuracion_mensaje_pendiente_guardar));
            }
        }
    });

    /**
     * Same handling as employeeLauncher, applied to the restrict-finished toggle.
     */
    ActivityResultLauncher<Intent> restrictLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == 11) {
                restrictFinished = !restrictFinished;
                restrictFinishedToggle.setChecked(restrictFinished);
                showToast(getString(R.string.configuracion_mensaje_pendiente_guardar));
            }
        }
    });

    /**
     * Refuses to save while a numeric field carries an error marker. Otherwise it writes every
     * working copy in one store call and closes the screen. Any exception from the store leaves
     * the screen open with a failure toast.
     */
    private void saveForm() {
        try {
            // Only these four fields' error markers block the save.
            if (discountAmountEdit.getError() != null || discountPercentEdit.getError() != null || fichaEdit.getError() != null
                    || shippingCostEdit.getError() != null) {
                // The parse methods keep the previous value on bad input. This check is what stops
                // stale numbers being saved, e.g. after the shipping field is cleared.
                showToast(getString(R.string.configuracion_mensaje_formulario_error));
                return;
            }
            // The open-for-orders state is not among these arguments; it changes only through the
            // sync flow.
            configStore.updateConfiguracion(taxPercent, taxIncluded, discountAmount, discountPercent, shippingCost, paymentMethodId,
                    fichaValue, printFicha, quickAdd, printTicket, groupedPrep, groupDish,
                    kitchenFontSize, channelSelect, summaryCommand, scannerEnabled, gridLayoutEnabled, gridSize, restrictSales, employeeRequired, restrictFinished);
            showToast(getString(R.string.configuracion_mensaje_guardo_correctamente));
            // finish() runs only after a successful write, so a failed save keeps the user's edits
            // on screen.
            closeScreen();
        } catch (Exception e) {
            showToast(getString(R.string.configuracion_mensaje_guardo_error));
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Turns a spinner position into an id by looking its label up by name in the store. The stored
     * id is therefore whatever findFormaPagoByNombre returns for that name.
     */
    private void selectPaymentMethod(int method) {
        String methodName = paymentNames[method];
        Product selectedMethod = configStore.findFormaPagoByNombre(methodName);
        paymentMethodId = selectedMethod.getId();
    }

    /**
     * Offers 2 to 10 columns, and the chosen label is parsed back into gridSize: picking "4" sets
     * gridSize to 4 and shows "4" on the button. Nothing is stored until saveForm.
     */
    private void showGridSizeDialog() {
        final CharSequence[] items = {"2", "3", "4", "5", "6", "7", "8", "9", "10"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.configuracion_tamanio_grid_layout_label);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                gridSizeButton.setText(items[i]);
                gridSize = Integer.parseInt(items[i].toString());
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds a label-to-size map from the same three strings used for kitchenFontLabels, then
     * looks up the label at the given position. Position 1 gives the medium label and size 1.
     */
    private void selectKitchenFont(int font) {
        Map<String, Integer> fonts = new HashMap<>();
        fonts.put(getString(R.string.configuracion_letra_cocina_label_NORMAL_SIZE_option), 0);
        fonts.put(getString(R.string.configuracion_letra_cocina_label_MEDIUM_SIZE_option), 1);
        fonts.put(getString(R.string.configuracion_letra_cocina_label_LARGE_SIZE_option), 2);

        String selectedFont = kitchenFontLabels[font];
        kitchenFontSize = fonts.get(selectedFont);
    }

    /**
     * Item i is the text for i percent, so the clicked index is the percentage itself: choosing
     * "16%" at index 16 sets taxPercent to 16. Only whole percentages from 0 to 100 can be chosen
     * here.
     */
    private void showTaxDialog() {
        final CharSequence[] items = {"0%", "1%", "2%", "3%", "4%", "5%", "6%", "7%", "8%", "9%",
                "10%", "11%", "12%", "13%", "14%", "15%", "16%", "17%", "18%", "19%",
                "20%", "21%", "22%", "23%", "24%", "25%", "26%", "27%", "28%", "29%", "30%",
                "31%", "32%", "33%", "34%", "35%", "36%", "37%", "38%", "39%", "40%", "41%",
                "42%", "43%", "44%", "45%", "46%", "47%", "48%", "49%", "50%", "51%", "52%",
                "53%", "54%", "55%", "56%", "57%", "58%", "59%", "60%", "61%", "62%", "63%",
                "64%", "65%", "66%", "67%", "68%", "69%", "70%", "71%", "72%", "73%", "74%",
                "75%", "76%", "77%", "78%", "79%", "80%", "81%", "82%", "83%", "84%", "85%",
                "86%", "87%", "88%", "89%", "90%", "91%", "92%", "93%", "94%", "95%", "96%",
                "97%", "98%", "99%", "100%"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.configuracion_porcentaje_impuesto_label);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                taxButton.setText(items[i]);
                taxPercent = i;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the token held in the stored Flag together with the device id. If no Flag is stored,
     * nothing is sent and no sync callback follows.
     */
    private void syncRemote() {
        Flag pending = configStore.getPreferencias();
        if (pending != null) {
            syncManager.syncToken(deviceId, pending.getToken(), this);
        }
    }

    /**
     * Decides whether to confirm before starting the token fetch. Opening always asks. Closing
     * asks only when sales are waiting to sync: three unsynced sales show the close dialog, while
     * zero start the fetch at once. Cancel does nothing, and the stored state is not changed here
     * but after the token round trip.
     */
    private void toggleBranchOpen() {
        boolean isOpen = configStore.getConfiguracion().isOpenForOrders();
        if (!isOpen) {
            DialogInterface.OnClickListener onSubmit = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            closeHandler.fetchPushToken();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };
            new AlertDialog.Builder(this).setTitle(R.string.configuracion_dialogo_advertencia_abrir_sucursal_a_pedidos_titulo)
                    .setMessage(R.string.configuracion_dialogo_advertencia_abrir_sucursal_a_pedidos_mensaje)
                    .setPositiveButton("ACEPTAR", onSubmit)
                    .setNegativeButton("CANCELAR", onSubmit)
                    .show();
        } else {
            // The count of sales not yet synced decides between the warning dialog and an
            // immediate fetch.
            int count = configStore.findVentasPorSincronizar().size();
            if (count > 0) {
                DialogInterface.OnClickListener onSubmit = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                closeHandler.fetchPushToken();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                new AlertDialog.Builder(this).setTitle(R.string.configuracion_dialogo_cerrar_sucursal_a_pedidos_titulo)
                        .setMessage(R.string.configuracion_dialogo_cerrar_sucursal_a_pedidos_mensaje)
                        .setPositiveButton("ACEPTAR", onSubmit)
                        .setNegativeButton("CANCELAR", onSubmit)
                        .show();
            } else {
                closeHandler.fetchPushToken();
            }
        }
    }

    /**
     * Reads the stored state rather than sucursalOpen, so the button shows whatever the last sync
     * wrote. The success colour marks open and the warning colour marks closed.
     */
    private void refreshOpenButton() {
        PosSettings current = configStore.getConfiguracion();
        if (current.isOpenForOrders()) {
            openForOrdersButton.setText("SI");
            openForOrdersButton.getBackground().setColorFilter(getResources().getColor(R.color.colorSuccess), PorterDuff.Mode.MULTIPLY);
        } else {
            openForOrdersButton.setText("NO");
            openForOrdersButton.getBackground().setColorFilter(getResources().getColor(R.color.colorWarning), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * By the time this click listener runs, the ToggleButton has already flipped itself. Without
     * manager authorization the flip is undone and the PIN screen decides through
     * employeeLauncher. With authorization, the field simply follows the toggle.
     */
    private void handleEmployeeToggle() {
        if (!configStore.isManagerAuthorized()) {
            employeeRequiredToggle.setChecked(employeeRequired);
            Intent intent = new Intent(this, NipActivity.class);
            intent.putExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", false);
            intent.putExtra("com.telrirex.vendeya.SECCIONID", 1099);
            employeeLauncher.launch(intent);
        } else {
            if (employeeRequiredToggle.isChecked()) {
                employeeRequired = true;
            } else {
                employeeRequired = false;
            }
        }
    }

    /**
     * Same pattern for restrictFinished, answered through restrictLauncher.
     */
    private void handleRestrictToggle() {
        if (!configStore.isManagerAuthorized()) {
            restrictFinishedToggle.setChecked(restrictFinished);
            Intent intent = new Intent(this, NipActivity.class);
            intent.putExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", false);
            intent.putExtra("com.telrirex.vendeya.SECCIONID", 1099);
            restrictLauncher.launch(intent);
        } else {
            if (restrictFinishedToggle.isChecked()) {
                restrictFinished = true;
            } else {
                restrictFinished = false;
            }
        }
    }

    /**
     * On text the parser rejects, including empty text, shippingCost keeps its last valid value
     * and the field gets an error marker that saveForm checks. Clearing the field therefore leaves
     * the old cost in memory but blocks saving.
     */
    private void parseShipping(String number) {
        try {
            shippingCost = Double.parseDouble(number.toString());
        } catch (NumberFormatException nfe) {
            shippingCostEdit.setError("Error");
        }
    }

    /**
     * Same handling as parseShipping: a failure keeps the previous amount and marks the field.
     */
    private void parseDiscountAmount(String number) {
        try {
            discountAmount = Double.parseDouble(number.toString());
        } catch (NumberFormatException nfe) {
            discountAmountEdit.setError("Error");
        }
    }

    /**
     * Uses an integer parse, so "12.5" is rejected just like empty text, and discountPercent keeps
     * its previous value.
     */
    private void parseDiscountPercent(String number) {
        try {
            discountPercent = Integer.parseInt(number.toString());
        } catch (NumberFormatException nfe) {
            discountPercentEdit.setError("Error");
        }
    }

    /**
     * Runs on text that got through the NumberRangeFilter set in onCreate. Empty text still fails
     * here and marks the field.
     */
    private void parseFicha(String number) {
        try {
            fichaValue = Integer.parseInt(number.toString());
        } catch (NumberFormatException nfe) {
            fichaEdit.setError("Error");
        }
    }

    /**
     * Only code 15 opens the progress dialog, with the message the controller supplies; other
     * codes are ignored.
     */
    @Override
    public void onStart(int code, String message) {
        if (15 == code) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * Ends a sync step: closes the dialog and shows the controller's text as a long toast.
     */
    @Override
    public void showMessage(String message) {
        progressDialog.dismiss();
        showToast(message);
    }

    /**
     * Maps Volley error subclasses to messages. In Volley, NoConnectionError extends NetworkError,
     * so it is tested first to get its own text.
     */
    public void showRequestError(VolleyError error) {
        progressDialog.dismiss();
        int errorString;
        if (error instanceof TimeoutError) {
            errorString = R.string.process_error_timeout;
        } else if (error instanceof NoConnectionError) {
            errorString = R.string.process_error_noconection_error;
        } else if (error instanceof AuthFailureError) {
            errorString = R.string.process_error_authfailure_error;
        } else if (error instanceof ServerError) {
            errorString = R.string.process_error_server_error;
        } else if (error instanceof NetworkError) {
            errorString = R.string.process_error_network_error;
        } else if (error instanceof ParseError) {
            errorString = R.string.process_error_parse_error;
        } else {
            // Any other error type closes the dialog without a toast.
            return;
        }
        showToast(getString(errorString));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Al soltar Enter el evento no se propaga
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER: {
                    return false;
                }
                default: {
                    return super.dispatchKeyEvent(event);
                }
            }
        }
        // Any action other than key-up, such as key-down, goes through normally.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Only true refreshes the open-for-orders button; false is ignored.
     */
    @Override
    public void setBusy(boolean value) {
        if (value) {
            refreshOpenButton();
        }
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        // sucursalOpen is read again from the stored state, so this alert follows the current
        // open-for-orders state.
        sucursalOpen = configStore.getConfiguracion().isOpenForOrders();
        // The alert appears only when the branch is open and the connection is lost; regaining
        // connection shows nothing.
        if (sucursalOpen && !connected) {
            com.telrirex.vendeya.ConnectionUtils.showNoConnectionAlert(this);
        }
    }

    @Override
    public void onNetworkError(VolleyError error) {
        // Volley failures reported by the connectivity side get the same messages as request
        // errors.
        showRequestError(error);
    }

    /**
     * Code 15 repaints the open-for-orders button from the store. Code 16 marks the preference
     * pending, then calls syncBranchOpenState with the negation of the stored state: stored open
     * (true) sends false. The id argument is not used.
     */
    @Override
    public void onProgress(int code, String id) {
        if (15 == code) {
            refreshOpenButton();
        }
        if (16 == code) {
            configStore.setPreferenciaPendiente();
            boolean state = configStore.getConfiguracion().isOpenForOrders();
            syncManager.syncBranchOpenState(deviceId, !state, this);
        }
    }

    /**
     * Reads the stored settings once and uses that object to fill every working copy and widget.
     * Each input is disabled when readOnly is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extra means the form is editable.
        readOnly = getIntent().getBooleanExtra("com.telrirex.vendeya.GERENTEREADONLY", false);
        deviceId = AppUtils.getAndroidId(getContentResolver());
        secondaryId = AppUtils.getDeviceName(getContentResolver());
        // The store and token handler are created before super.onCreate and before any view
        // exists.
        configStore = new PosRepository();
        closeHandler = new ReloadHandler(configStore);
        PosSettings settings = configStore.getConfiguracion();
        sucursalOpen = settings.isOpenForOrders();
        syncManager = new RestController(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configuracion);

        taxButton = (Button) findViewById(R.id.configuracion_impuesto_button);
        taxButton.setEnabled(!readOnly);
        taxButton.setText(AppUtils.formatNumber(settings.getTaxPercent(), "#,##0.##" + "'%'"));
        taxPercent = settings.getTaxPercent();
        taxButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTaxDialog();
            }
        });

        taxIncludedToggle = (ToggleButton) findViewById(R.id.configuracion_desglosar_impuesto_tooglebutton);
        taxIncludedToggle.setEnabled(!readOnly);
        if (settings.isTaxIncluded()) {
            taxIncludedToggle.setChecked(true);
            taxIncluded = true;
        } else {
            taxIncludedToggle.setChecked(false);
            taxIncluded = false;
        }
        taxIncludedToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                taxIncluded = taxIncludedToggle.isChecked() ? true : false;
            }
        });

        discountPercentEdit = (EditText) findViewById(R.id.configuracion_descuento_porcentaje_edittext);
        discountPercentEdit.setEnabled(!readOnly);
        // The watcher is attached after setText, so this initial text is parsed here directly
        // instead of through parseDiscountPercent.
        discountPercentEdit.setText(String.valueOf(settings.getPorcentajeDescuento()));
        discountPercent = Integer.valueOf(discountPercentEdit.getText().toString());
        discountPercentEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                parseDiscountPercent(s.toString());
            }
        });

        discountAmountEdit = (EditText) findViewById(R.id.configuracion_descuento_moneda_edittext);
        discountAmountEdit.setEnabled(!readOnly);
        // As with the percent field, the first value is read before the watcher exists.
        discountAmountEdit.setText(String.valueOf(settings.getDescuentoPredeterminado()));
        discountAmount = Double.valueOf(discountAmountEdit.getText().toString());
        discountAmountEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                parseDiscountAmount(s.toString());
            }
        });

        shippingCostEdit = (EditText) findViewById(R.id.configuracion_costo_envio_edittext);
        shippingCostEdit.setEnabled(!readOnly);
        shippingCostEdit.setText(String.valueOf(settings.getShippingCost()));
        shippingCost = Double.valueOf(shippingCostEdit.getText().toString());
        shippingCostEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                parseShipping(s.toString());
            }
        });

        // The stored payment id is kept unchanged; the spinner callback below replaces it only
        // after the user picks.
        Product pagoPreferido = configStore.findFormaPago(settings.getPaymentMethodId());
        paymentMethodId = settings.getPaymentMethodId();
        paymentSpinner = (Spinner) findViewById(R.id.configuracion_forma_pago_spinner);
        paymentSpinner.setEnabled(!readOnly);
        paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (!paymentInitialized) {
                    paymentInitialized = true;
                } else {
                    selectPaymentMethod(position);
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Labels are copied in store order, which both the adapter and selectPaymentMethod rely
        // on.
        RealmResults<Product> pagosDisponibles = configStore.findFormasPago();
        paymentNames = new String[pagosDisponibles.size()];

        int i = 0;
        for (Product pago : pagosDisponibles) {
            paymentNames[i] = pago.getName();
            ++i;
        }

        ArrayAdapter paymentAdapter = new ArrayAdapter
                (this, android.R.layout.simple_list_item_1, paymentNames);
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentSpinner.setAdapter(paymentAdapter);

        // Preselects the first label equal to the stored method's name. If none matches, the
        // spinner stays at position 0 while paymentMethodId keeps the stored id.
        int selectedPayment = 0;
        for (String name : paymentNames) {
            if (name.equals(pagoPreferido.getName())) {
                paymentSpinner.setSelection(selectedPayment);
                break;
            }
            ++selectedPayment;
        }

        kitchenFontSize = settings.getKitchenFontSize();
        kitchenFontSpinner = (Spinner) findViewById(R.id.configuracion_letra_cocina_spinner);
        kitchenFontSpinner.setEnabled(!readOnly);
        kitchenFontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (!kitchenFontInitialized) {
                    kitchenFontInitialized = true;
                } else {
                    selectKitchenFont(position);
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        kitchenFontLabels = new String[]{
                getString(R.string.configuracion_letra_cocina_label_NORMAL_SIZE_option),
                getString(R.string.configuracion_letra_cocina_label_MEDIUM_SIZE_option),
                getString(R.string.configuracion_letra_cocina_label_LARGE_SIZE_option)
        };

        ArrayAdapter kitchenFontAdapter = new ArrayAdapter
                (this, android.R.layout.simple_list_item_1, kitchenFontLabels);
        kitchenFontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        kitchenFontSpinner.setAdapter(kitchenFontAdapter);

        // The same label-to-size map as selectKitchenFont, used in reverse to find the position of
        // the stored size. A size outside 0 to 2 matches nothing, so position 0 is shown while
        // kitchenFontSize keeps its stored value.
        Map<String, Integer> fonts = new HashMap<>();
        fonts.put(getString(R.string.configuracion_letra_cocina_label_NORMAL_SIZE_option), 0);
        fonts.put(getString(R.string.configuracion_letra_cocina_label_MEDIUM_SIZE_option), 1);
        fonts.put(getString(R.string.configuracion_letra_cocina_label_LARGE_SIZE_option), 2);
        int selected = 0;
        for (String label : kitchenFontLabels) {
            if (fonts.get(label) == kitchenFontSize) {
                kitchenFontSpinner.setSelection(selected);
                break;
            }
            ++selected;
        }

        fichaEdit = (EditText) findViewById(R.id.configuracion_ficha_edittext);
        fichaEdit.setEnabled(!readOnly);
        fichaEdit.setText(String.valueOf(settings.getFicha()));
        // Parsed before setFilters, so the stored value does not pass through NumberRangeFilter.
        fichaValue = Integer.valueOf(fichaEdit.getText().toString());
        fichaEdit.setFilters(new InputFilter[]{new NumberRangeFilter(1, 9999)});
        fichaEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                parseFicha(s.toString());
            }
        });

        // Each toggle from here follows one pattern: its checked state and field are copied from
        // settings, and a click listener keeps the field equal to the checked state.
        printFichaToggle = (ToggleButton) findViewById(R.id.configuracion_imprimir_ficha_tooglebutton);
        printFichaToggle.setEnabled(!readOnly);
        if (settings.isFichaEnabled()) {
            printFichaToggle.setChecked(true);
            printFicha = true;
        } else {
            printFichaToggle.setChecked(false);
            printFicha = false;
        }
        printFichaToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                printFicha = printFichaToggle.isChecked() ? true : false;
            }
        });

        quickAddToggle = (ToggleButton) findViewById(R.id.configuracion_agregar_rapido_tooglebutton);
        quickAddToggle.setEnabled(!readOnly);
        if (settings.isQuickSaleEnabled()) {
            quickAddToggle.setChecked(true);
            quickAdd = true;
        } else {
            quickAddToggle.setChecked(false);
            quickAdd = false;
        }
        quickAddToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                quickAdd = quickAddToggle.isChecked() ? true : false;
            }
        });

        printTicketToggle = (ToggleButton) findViewById(R.id.configuracion_imprimir_ticket_tooglebutton);
        printTicketToggle.setEnabled(!readOnly);
        if (settings.isPrintEnabled()) {
            printTicketToggle.setChecked(true);
            printTicket = true;
        } else {
            printTicketToggle.setChecked(false);
            printTicket = false;
        }
        printTicketToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                printTicket = printTicketToggle.isChecked() ? true : false;
            }
        });

        groupedPrepToggle = (ToggleButton) findViewById(R.id.configuracion_imprimir_preparacion_agrupada_tooglebutton);
        groupedPrepToggle.setEnabled(!readOnly);
        // Loaded from isMultiPrinterMode and saved in the groupedPrep position of
        // updateConfiguracion.
        if (settings.isMultiPrinterMode()) {
            groupedPrepToggle.setChecked(true);
            groupedPrep = true;
        } else {
            groupedPrepToggle.setChecked(false);
            groupedPrep = false;
        }
        groupedPrepToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                groupedPrep = groupedPrepToggle.isChecked() ? true : false;
            }
        });

        summaryCommandToggle = (ToggleButton) findViewById(R.id.configuracion_imprimir_comanda_resumida_tooglebutton);
        summaryCommandToggle.setEnabled(!readOnly);
        if (settings.isSummaryCommand()) {
            summaryCommandToggle.setChecked(true);
            summaryCommand = true;
        } else {
            summaryCommandToggle.setChecked(false);
            summaryCommand = false;
        }
        summaryCommandToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                summaryCommand = summaryCommandToggle.isChecked() ? true : false;
            }
        });

        groupDishToggle = (ToggleButton) findViewById(R.id.configuracion_agrupar_plato_tooglebutton);
        groupDishToggle.setEnabled(!readOnly);
        // Loaded from isShowSortIndex and saved in the groupDish position of updateConfiguracion.
        if (settings.isShowSortIndex()) {
            groupDishToggle.setChecked(true);
            groupDish = true;
        } else {
            groupDishToggle.setChecked(false);
            groupDish = false;
        }
        groupDishToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                groupDish = groupDishToggle.isChecked() ? true : false;
            }
        });

        channelSelectToggle = (ToggleButton) findViewById(R.id.configuracion_seleccionar_canal_tooglebutton);
        channelSelectToggle.setEnabled(!readOnly);
        if (settings.isSectionsEnabled()) {
            channelSelectToggle.setChecked(true);
            channelSelect = true;
        } else {
            channelSelectToggle.setChecked(false);
            channelSelect = false;
        }
        channelSelectToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                channelSelect = channelSelectToggle.isChecked() ? true : false;
            }
        });

        scannerToggle = (ToggleButton) findViewById(R.id.configuracion_usar_pistola_scanner_tooglebutton);
        scannerToggle.setEnabled(!readOnly);
        if (settings.isScannerEnabled()) {
            scannerToggle.setChecked(true);
            scannerEnabled = true;
        } else {
            scannerToggle.setChecked(false);
            scannerEnabled = false;
        }
        scannerToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                scannerEnabled = scannerToggle.isChecked() ? true : false;
            }
        });

        gridLayoutToggle = (ToggleButton) findViewById(R.id.configuracion_usar_grid_layout_tooglebutton);
        gridLayoutToggle.setEnabled(!readOnly);
        if (settings.isGridView()) {
            gridLayoutToggle.setChecked(true);
            gridLayoutEnabled = true;
        } else {
            gridLayoutToggle.setChecked(false);
            gridLayoutEnabled = false;
        }
        gridLayoutToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gridLayoutEnabled = gridLayoutToggle.isChecked() ? true : false;
            }
        });

        restrictSalesToggle = (ToggleButton) findViewById(R.id.configuracion_restringir_acceso_ventas_tooglebutton);
        restrictSalesToggle.setEnabled(!readOnly);
        if (settings.isRestrictSales()) {
            restrictSalesToggle.setChecked(true);
            restrictSales = true;
        } else {
            restrictSalesToggle.setChecked(false);
            restrictSales = false;
        }
        restrictSalesToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                restrictSales = restrictSalesToggle.isChecked() ? true : false;
            }
        });

        employeeRequiredToggle = (ToggleButton) findViewById(R.id.configuracion_empleado_obligatorio_tooglebutton);
        employeeRequiredToggle.setEnabled(!readOnly);
        if (settings.isEmployeeRequired()) {
            employeeRequiredToggle.setChecked(true);
            employeeRequired = true;
        } else {
            employeeRequiredToggle.setChecked(false);
            employeeRequired = false;
        }
        // Unlike the toggles above, this click goes through handleEmployeeToggle, because changing
        // it needs manager authorization.
        employeeRequiredToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleEmployeeToggle();
            }
        });

        restrictFinishedToggle = (ToggleButton) findViewById(R.id.configuracion_restringir_finalizado_tooglebutton);
        restrictFinishedToggle.setEnabled(!readOnly);
        if (settings.isRestrictFinished()) {
            restrictFinishedToggle.setChecked(true);
            restrictFinished = true;
        } else {
            restrictFinishedToggle.setChecked(false);
            restrictFinished = false;
        }
        // Also routed through a manager check, handleRestrictToggle.
        restrictFinishedToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleRestrictToggle();
            }
        });

        gridSizeButton = (Button) findViewById(R.id.configuracion_tamanio_grid_layout_button);
        gridSizeButton.setEnabled(!readOnly);
        // The button text and gridSize both start from the stored column count.
        gridSizeButton.setText(AppUtils.formatNumber(settings.getGridColumns(), "#"));
        gridSize = settings.getGridColumns();
        gridSizeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showGridSizeDialog();
            }
        });

        Button saveButton = (Button) findViewById(R.id.configuracion_guardar_button);
        // Read-only mode hides the save button; the other inputs were already disabled above.
        if (readOnly) {
            saveButton.setVisibility(View.GONE);
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveForm();
            }
        });

        // This button is not disabled in read-only mode, and its state travels through the sync
        // flow rather than saveForm.
        openForOrdersButton = (Button) findViewById(R.id.configuracion_sucursal_abierto_a_pedidos_button);
        refreshOpenButton();
        openForOrdersButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleBranchOpen();
            }
        });

        // Built after the views; it is first used by sync callbacks, which start only from a click
        // on the open-for-orders button.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Paired with clearConnectivityListener in onDestroy.
        VendeYAApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        VendeYAApplication.getInstance().clearConnectivityListener(this);
        super.onDestroy();
    }

    /**
     * Non-static inner class, so onTokenReceived can call the activity's syncRemote; this is the
     * step after closeHandler.fetchPushToken.
     */
    class ReloadHandler extends PushTokenSupport {

        ReloadHandler(PosRepository repo) {
            super(repo);
        }

        @Override
        protected void onTokenReceived(String token) {
            // The token goes to saveToken before syncRemote, which sends the token held by
            // configStore.getPreferencias().
            this.saveToken(token);
            syncRemote();
        }
    }
}
