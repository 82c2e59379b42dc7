/*
 * Runs a continuous camera barcode scanner and turns each decoded code into an editable sale line
 * for one channel, identified by the CANALID extra. Each decode pauses the scanner, plays a tone
 * and, on the UI thread, loads the matching article from the local PosRepository into a panel with
 * quantity, price, discount and complement controls. Edits to those controls all feed
 * recalculateTotal, which keeps the shared `total` field current; saveSale writes that total as a
 * ticket line and refreshes the status bar totals from the repository. Child screens (complement
 * picker, channel view, PIN screen) are started with request codes 200, 100 and 300 and pause the
 * scanner, and onActivityResult acts mainly on the result code. Restricted mode, switched from the
 * menu, locks the price and discount controls and recolors the action bar.
 */
package com.telrirex.vendeya;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import app.adapters.PosRepository;
import app.common.AppUtils;
import app.common.MessageLabels;
import app.model.Cart;
import app.model.Category;
import app.model.Order;
import app.model.PosSettings;
import app.model.Session;
import app.rest.RestController;

import com.google.zxing.integration.android.IntentIntegrator;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import io.realm.RealmList;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans article barcodes and adds the scanned articles to the ticket of a channel.
 */
public class ScannerAgregarArticuloActivity extends AppCompatActivity implements BarcodeCallback, RestController.SyncCallback, ConnectionUtils.NetworkListener
{
    /**
     * Cleared by scanIfAllowed just before it calls requestAccess.
     */
    boolean scanPending = false;
    // Request access automatically when a ticket is finished
    boolean autoOpenEnabled = true;

    // Plate selection
    Session currentTicket;
    /**
     * Plate number passed with each saved line. onCreateOptionsMenu sets it to 1 or to the
     * repository's line number for the active ticket, and showPlateDialog sets it to a value from
     * 1 to 100.
     */
    int plateCount;

    // Complemento
    RealmList<Cart> complements = null;

    // Articulo
    String deviceKey;
    /**
     * Read from AppUtils.getDeviceName, next to deviceKey, which requestAccess sends to
     * syncTicket.
     */
    String deviceSerial;
    /**
     * String form of the loaded article's id, sent to the complement picker.
     */
    String articleId;
    /**
     * Article found by the scanned code in loadArticle; its id is the article id saved with the
     * line.
     */
    Order order;
    /**
     * Reloaded in loadArticle for every scan; its id is stored on the saved line.
     */
    Category channel;
    /**
     * Parsed from the quantity field. The minus button keeps it at 1 or more, and recalculateTotal
     * flags 0.
     */
    double quantity;
    /**
     * Parsed from the price field. A value of 0 is flagged only when the article has no
     * complements.
     */
    double unitPrice;
    /**
     * Fixed discount parsed from the discount field. Any value above 0 overrides discountPercent
     * in recalculateTotal.
     */
    double discountAmount;
    /**
     * Settings default written into the discount field by loadArticle. The field's watcher then
     * copies it into discountAmount.
     */
    double defaultDiscount;
    /**
     * Whole percent from 0 to 100, set from settings or from the discount dialog.
     */
    int discountPercent;
    /**
     * Line total after complements and discount. Only saved when it is not 0.
     */
    double total;
    /**
     * Set per article from tieneComplementos. It decides whether a zero unit price counts as an
     * error.
     */
    boolean hasComplements = false;
    /**
     * Shown on screen after a save, then replaced when refreshTotals reloads the ticket.
     */
    int articleSoldCount;
    /**
     * Ticket total, also reloaded by refreshTotals.
     */
    double totalSold;

    // Channel ID
    long channelId;

    /**
     * Complement ids sent to the picker and replaced by the list it returns under the same extra
     * key.
     */
    ArrayList<Long> complementIds;

    // Settings
    PosSettings settings;
    /**
     * When true, the price and discount controls are disabled. Initialized from isSetupComplete,
     * not from the settings flag that sets authRequired.
     */
    boolean restrictedMode = false;

    // Auth
    boolean authRequired = false;

    // Presenter
    RestController presenter;

    // Scan tone
    ToneGenerator toneGenerator;

    /**
     * Builds the repository and settings before anything reads them, wires every control, then
     * hides the add panel until a scan loads an article.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scanner_agregar_articulo);

        // Setup action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The same action bar is later recolored by updateButtonColors and titled with the channel
        // name.
        actionBar = getSupportActionBar();

        // Presenter
        presenter = new RestController(this);

        // deviceKey identifies this device to syncTicket in requestAccess.
        deviceKey = AppUtils.getAndroidId(getContentResolver());
        deviceSerial = AppUtils.getDeviceName(getContentResolver());

        // Setup settings
        dataStore = new PosRepository();
        settings = dataStore.getConfiguracion();
        authRequired = settings.isRestrictedMode();

        // Falls back to 0 when the launching intent carries no channel id.
        channelId = getIntent().getLongExtra("com.telrirex.vendeya.CANALID", 0);

        // Controles
        if(androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
        {
            // The permission request is asynchronous, so scanner setup below continues without
            // waiting for the answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 999);
        }
        // Scanner Initialization
        final IntentIntegrator builder = new IntentIntegrator(this);
        // IntentIntegrator is used only to build an Intent whose extras configure the embedded
        // DecoratedBarcodeView through initializeFromIntent.
        builder.addExtra("RESULT_DISPLAY_DURATION_MS", 3000l);
        // The library beep is turned off because barcodeResult plays its own tone.
        builder.setBeepEnabled(false);
        builder.setPrompt(getString(R.string.scanner_prompt_message_label));
        builder.setOrientationLocked(true);
        final Intent scanbuilder = builder.createScanIntent();
        barCodeView = (DecoratedBarcodeView)findViewById(R.id.scanner_agregar_articulo_barcode_view);
        // Continuous decoding calls barcodeResult for every code read until the view is paused.
        barCodeView.decodeContinuous(this);
        barCodeView.initializeFromIntent(scanbuilder);

        // texviews
        nombreTextView = (TextView)findViewById(R.id.scanner_agregar_articulo_nombre_textview);
        descripcionTextView = (TextView)findViewById(R.id.scanner_agregar_articulo_descripcion_textview);
        cantidadEditText = (EditText)findViewById(R.id.scanner_agregar_articulo_cantidad_edittext);
        // The watchers on the three numeric fields share one pattern. Any change clears the
        // field's error, then the new text is parsed. Programmatic setText calls, as in
        // loadArticle and the +/- buttons, go through the same path.
        cantidadEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Without this, an error from an earlier value would stay set, and
                // recalculateTotal and saveSale would keep refusing.
                cantidadEditText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                onQuantityChanged(s.toString());
            }
        });
        precioUnitarioTextView = (TextView)findViewById(R.id.scanner_agregar_articulo_precio_textview);
        precioEditText = (EditText)findViewById(R.id.scanner_agregar_articulo_precio_edittext);
        precioEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                precioEditText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                onPriceChanged(s.toString());
            }
        });
        descuentoButton = (Button)findViewById(R.id.scanner_agregar_articulo_descuento_button);
        descuentoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiscountDialog();
            }
        });
        descuentoEditText = (EditText)findViewById(R.id.scanner_agregar_articulo_descuento_edittext);
        descuentoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                descuentoEditText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                onDiscountChanged(s.toString());
            }
        });
        totalTextView = (TextView)findViewById(R.id.scanner_agregar_articulo_total_textview);
        totalSoldThisArticleTextView = (TextView)findViewById(R.id.scanner_agregar_articulo_total_articulo_global_textview);
        totalSoldForAllChannelsTextView = (TextView)findViewById(R.id.scanner_agregar_articulo_total_global_textview);
        // Articulos vendidos en el Ticket y totla del ticket
        totalSoldThisArticleTextView.setText(MessageLabels.getInstance().formatAmount(articleSoldCount));
        // Both counters are still 0 here; refreshTotals further down replaces these texts.
        totalSoldForAllChannelsTextView.setText("Total: " + AppUtils.formatNumber(totalSold, "$###,##0.##"));
        // Instrucciones
        instruccionesEditText = (TextView)findViewById(R.id.scanner_agregar_articulo_instrucciones_edittext);
        // Menos 1
        menosImageButton = (ImageButton)findViewById(R.id.scanner_agregar_articulo_cantida_menos_button);
        menosImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementQuantity();
            }
        });
        // Mas 1
        masImageButton = (ImageButton)findViewById(R.id.scanner_agregar_articulo_cantida_mas_button);
        masImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementQuantity();
            }
        });
        // Add button layout
        botonAgregarLinearLayout = (LinearLayout)findViewById(R.id.scanner_agregar_articulo_boton_agregar_linear_layout);
        // Main layout
        mainLinearLayout = (LinearLayout)findViewById(R.id.scanner_agregar_articulo_principal_linear_layout);
        // Barra de estado
        statusLinearLayout = (LinearLayout)findViewById(R.id.inicio_barra_estado_layout);
        // Complementos
        seleccionarComplementosButton = (Button)findViewById(R.id.scanner_agregar_articulo_seleccionar_complementos_button);
        // Button label comes from the shared MessageLabels formatter.
        seleccionarComplementosButton.setText(MessageLabels.getInstance().formatSelectComplements());
        seleccionarComplementosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComplements();
            }
        });
        complementosTituloTextView = (TextView)findViewById(R.id.scanner_agregar_articulo_complementos_titulo_textview);
        // Button to agregar
        final Button agregarButton = (Button)findViewById(R.id.scanner_agregar_articulo_agregar_button);
        agregarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveSale();
            }
        });
        // Barra de estado + listener
        statusLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the status bar opens the channel screen for the current channel.
                openChannel(channelId);
            }
        });
        // Complemento layout
        complemontosLinearLayout = (ViewGroup)findViewById(R.id.scanner_agregar_articulo_complemento_lista_layout);
        // Title shows the channel name. The add panel stays hidden until a scanned article is
        // found.
        final Category canal = dataStore.findCanalById(channelId);
        actionBar.setTitle(canal.getName());
        hideAddPanel();
        // Refresh totals
        refreshTotals(channelId);
        // restrictedMode must be set before updateButtonColors so the controls start in the right
        // enabled state.
        restrictedMode = dataStore.isSetupComplete();
        updateButtonColors();

        // Registers for onNetworkChanged. onDestroy removes the registration.
        VendeYAApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // An ENTER key release is returned as unhandled without going to super, so focused views
        // never get it. The matching key press still goes through super below.
        if(event.getAction() == KeyEvent.ACTION_UP)
        {
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_ENTER:
                    return false;
                default:
                    return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // Main page view
    LinearLayout mainLinearLayout;
    // Barra de estado
    LinearLayout statusLinearLayout;
    // Toolbar icon
    ActionBar actionBar;
    // Result view
    TextView resultView;
    // Scanner view
    DecoratedBarcodeView barCodeView;
    // Nombre de articulo
    TextView nombreTextView;
    // Descripcion de articulo
    TextView descripcionTextView;
    // Cantidad de articulo
    EditText cantidadEditText;
    // Precio unitario
    TextView precioUnitarioTextView;
    // Precio unitario
    EditText precioEditText;
    // Descuento porcentaje
    Button descuentoButton;
    // Descuento dinero
    EditText descuentoEditText;
    // Total
    TextView totalTextView;
    // Total vendido por este articulo en el ticket
    TextView totalSoldThisArticleTextView;
    // Total si se toman en cuenta los totales por canal
    TextView totalSoldForAllChannelsTextView;
    // Instrucciones que son mostradas en el ticket
    TextView instruccionesEditText;
    // Menos un articulo
    ImageButton menosImageButton;
    // Mas un articulo
    ImageButton masImageButton;
    // Boton para agregar el articulo escaneado
    LinearLayout botonAgregarLinearLayout;
    // Boton para abrir seleccionar los complementos
    Button seleccionarComplementosButton;
    // Titulo de lista de complemento
    TextView complementosTituloTextView;
    // Layout que incluye los complementos
    ViewGroup complemontosLinearLayout;

    // Repositorio de datos
    PosRepository dataStore;

    /**
     * Abrir la actividad de complementos para agregar articulos si es necesario
     */
    private void openComplements() {

        // Scanning stops while the picker is open and resumes when it returns result code 1, or in
        // onResume.
        barCodeView.pause();

        final Intent prefSelComp = new Intent(ScannerAgregarArticuloActivity.this,
                SeleccionarComplementosActivity.class);
        prefSelComp.putExtra("com.telrirex.vendeya.ARTICULOID", articleId);
        prefSelComp.putExtra("com.telrirex.vendeya.ARRAYCOMPLEMENTOS", complementIds);
        // Request code 200 selects the branch in onActivityResult that rebuilds the complement
        // list.
        startActivityForResult(prefSelComp, 200);
    }

    /**Hide the add panel*/
    private void hideAddPanel() {
        // INVISIBLE keeps the panel's space in the layout, while GONE removes the add button's
        // space.
        mainLinearLayout.setVisibility(View.INVISIBLE);
        botonAgregarLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Display dialog picker to pick a plate number
     * if enabled in settings
     * **/
    private void showPlateDialog()
    {
        // Items are the strings "1" to "100", so index 0 maps to plate 1. For example, tapping
        // index 4 gives plateCount 5 and shows "5".
        final CharSequence[] precargado = new CharSequence[100];
        for (int i = 1; i < 101; i++)
        {
            precargado[i-1] = ""+i;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecciona plato");
        builder.setItems(precargado, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                plateCount = Integer.parseInt(precargado[which].toString());
                // resultView is the menu action view captured in onCreateOptionsMenu.
                resultView.setText(precargado[which]);
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Show discount pick dialog
     */
    private void showDiscountDialog()
    {
        // Items run from "0%" to "100%", so the tapped index is the percent itself. For example,
        // index 15 gives 15.
        final CharSequence[] precargado = new CharSequence[101];
        for (int i = 0; i < 101; i++)
            precargado[i] = i + "%";

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Porcentaje de descuento");
        builder.setItems(precargado, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                descuentoButton.setText(precargado[which]);
                discountPercent = which;
                // A percent only takes effect while discountAmount is 0, since the fixed amount is
                // checked first.
                recalculateTotal();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Show an error message
     * @param msg Message to display in toast form
     */
    private void showMessage2(final String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Control color and style of some controls in function of restricted mode value
     */
    private void updateButtonColors() {
        // Invert state
        final boolean state = !restrictedMode;

        precioEditText.setEnabled(state);
        descuentoEditText.setEnabled(state);
        descuentoButton.setEnabled(state);

        // Set the action bar color
        ActionBar ab;
        int color = 0;
        // The warning color shows only when setup is complete and the controls are unlocked; every
        // other case uses the primary color.
        if(dataStore.isSetupComplete() && state)
        {
            ab = actionBar;
            color = R.color.colorWarning;

        }
        else
        {
            ab = actionBar;
            color = R.color.colorPrimary;
        }
        ab.setBackgroundDrawable(getDrawable(color));
    }

    /**
     * Recalculate order total if the controls are valid
     * using a new predefined price, a quantity or a discount
     */
    private boolean recalculateTotal()
    {
        // Zero quantity and, for articles without complements, zero price mark their fields.
        // Errors are cleared only by editing the field again.
        if(quantity == 0)
        {
            cantidadEditText.setError("Error");
        }
        if(!hasComplements)
        {
            if(unitPrice == 0)
            {
                precioEditText.setError("Error");
            }
        }

        // Any field error stops here, so `total` and the total label keep their last computed
        // values.
        if(cantidadEditText.getError() != null || precioEditText.getError() != null || descuentoEditText.getError() != null)
        {
            showMessage2("Corrija los errores");
            return false;
        }

        // Cash
        double unitExtra = 0;
        // Calculate complement total
        if(complements != null) {
            for (final Cart complement : complements) {
                // unitExtra is the summed price of all selected complements for one unit.
                unitExtra += complement.getPrice();
            }
        }

        // Example: unitPrice 10, quantity 2, complements priced 1.5 and 0.5 give unitExtra 2 and
        // total 10·2 + 2·2 = 24.
        total =  (unitPrice * quantity) + (unitExtra * quantity);

        // Remove discount
        double discount;
        // A fixed amount wins over a percent. With total 24, discountAmount 5 gives 19. With
        // discountAmount 0 and 10 percent, the discount is 2.4 and the total 21.6.
        if(discountAmount > 0)
        {
            discount = discountAmount;
        }
        else if(discountPercent > 0)
        {
            discount = (discountPercent * total) / 100.0;
        }
        else
        {
            discount = 0;
        }
        total = total - discount;
        // A negative total is still displayed and true returned. The error on the discount field
        // then blocks the next recalculation and saveSale.
        if(total < 0)
        {
            descuentoEditText.setError("Error");
        }

        // Set the total
        totalTextView.setText(AppUtils.formatNumber(total, "$#,##0.##"));

        return true;
    }

    /**
     * Save the scanned product on the local database
     */
    private void saveSale()
    {
        // Checks run in order: printed-ticket state, zero total, field errors. Only then is the
        // line written and the totals refreshed.
        try
        {
            // Ticket check
            final Session ticket = dataStore.findActivePedidoByCanal(channelId);
            if(ticket != null)
            {
                // An active ticket whose first reminder has id 3 takes no more lines; the message
                // asks the user to finish it first.
                if(ticket.getFirstReminder().getId() == 3)
                {
                    showMessage2("Este ticket ya fue impreso. Finalize el ticket para iniciar uno nuevo");
                    return;
                }
            }

            // Rejects a zero total, for example a 100 percent discount or a total never computed
            // because the fields had errors.
            if(total == 0)
            {
                showMessage2("Error: El total no puede ser 0.");
                return;
            }

            if(cantidadEditText.getError() != null || precioEditText.getError() != null || descuentoEditText.getError() != null)
            {
                showMessage2("Corrija los errores");
                return;
            }

            // Instruction
            final String inst = instruccionesEditText.getText().toString();

            // Insert | update
            dataStore.addTicketLineWithComplementos(order.getId(), channel.getId(), quantity, total, inst, complements, plateCount);

            // Increment this article total
            articleSoldCount++;
            // These local increments give immediate feedback; refreshTotals below overwrites them
            // from the repository.
            totalSoldThisArticleTextView.setText(MessageLabels.getInstance().formatAmount(articleSoldCount));

            // total of the ticket
            totalSold += total;
            totalSoldForAllChannelsTextView.setText("Total: " + AppUtils.formatNumber(totalSold, "$#,##0.##"));

            // The panel is hidden only after a successful save, so the next scan starts a fresh
            // line.
            hideAddPanel();
            // Refresh totals
            refreshTotals(channelId);
        }
        catch (final Exception ex)
        {
            // Any exception from the repository or the views ends here. The panel stays visible
            // because hideAddPanel was not reached.
            showMessage2("Error al guardar la venta");
        }
    }

    /**
     * Request access when the network is available and auto open is enabled
     */
    private void scanIfAllowed()
    {
        // Needs both an available network and autoOpenEnabled; otherwise nothing happens.
        if(ConnectionUtils.isNetworkAvailable())
        {
            if(autoOpenEnabled)
            {
                scanPending = false;
                requestAccess();
            }
        }
    }

    /**
     * Callback for "-" ui button
     */
    private void decrementQuantity()
    {
        // Quantity never drops below 1. At 1, the field is rewritten with the same value.
        if(quantity > 1)
        {
            quantity--;
        }
        // Set filtered quantity

        cantidadEditText.setText(AppUtils.formatCurrency(quantity));
    }

    /**
     * Callback for quantity change
     */
    private void onQuantityChanged(String text)
    {
        try
        {
            // Text that does not parse, such as an emptied field, marks an error and leaves
            // quantity at its previous value.
            quantity = Double.parseDouble(text.toString());
            recalculateTotal();
        }
        catch(NumberFormatException ex)
        {
            cantidadEditText.setError("Error");
        }
    }

    /**
     * Callback for discount change
     */
    private void onDiscountChanged(String text)
    {
        try
        {
            // Any positive amount here replaces the percent discount in recalculateTotal.
            discountAmount = Double.parseDouble(text.toString());
            recalculateTotal();
        }
        catch(NumberFormatException ex)
        {
            descuentoEditText.setError("Error");
        }
    }

    /**
     * Callback for price change
     */
    private void onPriceChanged(String text)
    {
        try
        {
            unitPrice = Double.parseDouble(text.toString());
            recalculateTotal();
        }
        catch(NumberFormatException ex)
        {
            precioEditText.setError("Error");
        }

    }

    /**
     * Callback for "+" button
     */
    private void incrementQuantity()
    {
        // No upper bound. The field's watcher recalculates the total after setText.
        quantity++;
        // Set filtered quantity
        cantidadEditText.setText(AppUtils.formatCurrency(quantity));
    }

    /**
     * Refresh ticket totals for current channel
     * @param channelId ID of the channel to check it's ticket total
     */
    private void refreshTotals(final long channelId)
    {
        // The status bar appears only while the channel has an active ticket; otherwise all totals
        // show zero.
        final Session ticket = dataStore.findActivePedidoByCanal(channelId);
        if(ticket != null)
        {
            statusLinearLayout.setVisibility(View.VISIBLE);
            // articleSoldCount comes from the size of the ticket's project list and totalSold from
            // getCompletedHours. The label below shows the summed "cantidad" of the ticket's lines
            // instead of articleSoldCount.
            articleSoldCount = ticket.getProjects().size();
            totalSold = ticket.getCompletedHours();

            final double sum_cantidad = dataStore.findLineasByFolio(ticket.getUuid()).sum("cantidad").doubleValue();
            totalSoldThisArticleTextView.setText(MessageLabels.getInstance().formatAmount(sum_cantidad));
            totalSoldForAllChannelsTextView.setText("Total: " + AppUtils.formatNumber(totalSold, "$#,##0.##"));
        }
        else
        {
            totalSoldThisArticleTextView.setText(MessageLabels.getInstance().formatAmount(0.0));
            statusLinearLayout.setVisibility(View.GONE);
            totalSoldForAllChannelsTextView.setText("Total: $0.0" );
        }
    }

    /**
     * Load the given article code into the ui
     * @param artCode Article code to load, if it isn't found an error message is shown
     */
    private void loadArticle(final String artCode)
    {
        // The channel is looked up again so each saved line uses the current channel record.
        order = dataStore.findArticuloByCodigo(artCode);
        channel = dataStore.findCanalById(channelId);
        if(order != null)
        {
            articleId = String.valueOf(order.getId());
            mainLinearLayout.setVisibility(View.VISIBLE);
            botonAgregarLinearLayout.setVisibility(View.VISIBLE);
            nombreTextView.setText(order.getName());
            descripcionTextView.setText(order.getReference());
            // Per-article state is reset for every scan: quantity 1, the article's price, the
            // settings discount values and an empty complement selection.
            quantity = 1;
            unitPrice = order.getPrice();
            defaultDiscount = settings.getDescuentoPredeterminado();
            discountPercent = settings.getPorcentajeDescuento();
            complementIds = new ArrayList<Long>();
            complements = new RealmList<>();
            complemontosLinearLayout.removeAllViews();
            final boolean tieneComplementos = dataStore.tieneComplementos(order.getId());
            hasComplements = tieneComplementos;
            seleccionarComplementosButton.setVisibility(tieneComplementos ? View.VISIBLE: View.INVISIBLE);
            complementosTituloTextView.setVisibility(hasComplements ? View.VISIBLE: View.GONE);
            // Each setText below fires its watcher and recalculates. The explicit call at the end
            // computes the total once all fields hold the new values.
            cantidadEditText.setText(AppUtils.formatCurrency(quantity));
            precioUnitarioTextView.setText(AppUtils.formatNumber(unitPrice, "$#,##0.##"));
            precioEditText.setText(AppUtils.formatNumber(unitPrice, "##0.##"));
            descuentoButton.setText(AppUtils.formatNumber(discountPercent, "#,##0.##'%'"));
            // Through the watcher, this sets discountAmount to the settings default, which then
            // overrides the percent if it is above 0.
            descuentoEditText.setText(AppUtils.formatNumber(defaultDiscount, "#,##0.##"));
            recalculateTotal();

        }
        else
        {
            // An unknown code hides the panel and shows a not-registered message.
            hideAddPanel();
            showMessage2(getString(R.string.scanner_agregar_articulo_mensaje_no_registrado_error));
        }
        // Scanning resumes either way, so a new decode reloads the panel and replaces the article
        // being edited.
        barCodeView.resume();
    }

    @Override
    public void showMessage(final String msg)
    {
        // Callback from RestController, shown as a long toast.
        showMessage2(msg);
    }

    public void openChannel(final long channelId)
    {

        // The request code is 100. onActivityResult reacts only to the result code, refreshing
        // totals on 2 or 3.
        barCodeView.pause();

        final Intent i = new Intent(ScannerAgregarArticuloActivity.this, CanalActivity.class);
        i.putExtra("com.telrirex.vendeya.CANALID", channelId);
        startActivityForResult(i, 100);
    }

    public void showRequestError(final VolleyError t)
    {
        // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested first
        // to get its own message. Errors of other types show nothing.
        if (t instanceof TimeoutError)
        {
            showMessage2(getString(R.string.process_error_timeout));
        } else if (t instanceof NoConnectionError)
        {
            showMessage2(getString(R.string.process_error_noconection_error));
        } else if (t instanceof AuthFailureError)
        {
            showMessage2(getString(R.string.process_error_authfailure_error));
        } else if (t instanceof ServerError)
        {
            showMessage2(getString(R.string.process_error_server_error));
        } else if (t instanceof NetworkError)
        {
            showMessage2(getString(R.string.process_error_network_error));
        } else if (t instanceof ParseError)
        {
            showMessage2(getString(R.string.process_error_parse_error));
        }
    }

    public void requestAccess()
    {
        // Results come back through the SyncCallback methods of this activity.
        presenter.syncTicket(deviceKey, this);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        barCodeView.pause();

        // Returns result code 1 to the caller before closing.
        setResult(1, new Intent());
        finish();
        return true;
    }

    @Override
    public void setBusy(final boolean busy)
    {
    }

    @Override
    public void onNetworkChanged(final boolean connected)
    {
        // The alert appears only when the settings require authorization and the connection is
        // lost.
        if ( authRequired && !connected )
        {
            ConnectionUtils.showNoConnectionAlert(this);
        }
    }

    @Override
    public void onProgress(int total, String message)
    {

    }

    @Override
    public void possibleResultPoints(List<ResultPoint> items)
    {

    }

    @Override
    public void onStart(int total, String message)
    {

    }

    @Override
    public void onNetworkError(final VolleyError error)
    {
        showRequestError(error);
    }

    @Override
    public void barcodeResult(final BarcodeResult result)
    {
        // Pausing first stops the continuous decoder from reporting the same code again while the
        // article loads.
        String artCode = result.getText();
        barCodeView.pause();

        // A single ToneGenerator on the alarm stream is reused for each scan.
        if(toneGenerator == null)
        {
            // Created on the first scan, reused for later scans and released in onDestroy.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 100 );// 100 is the volume
        }
        toneGenerator.startTone(93,200); // 200 is the duration

        // A null text becomes an empty code. Surrounding whitespace is trimmed before the lookup.
        if(artCode == null)
        {
            artCode = "";
        }
        else
        {
            artCode = artCode.trim();
        }

        final String finalArtCode = artCode;
        // Runs loadArticle on the UI thread because it changes views.
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                loadArticle(finalArtCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result-code checks are independent, not else-if. Codes 2 and 3 refresh totals
        // whatever screen returned them.
        if(resultCode == 2)
        {
            refreshTotals(channelId);
        }

        if(resultCode == 3)
        {
            showMessage(getString(R.string.inicio_mensaje_ticket_finalizado));
            // After a finished ticket, a sync is requested only when auto-open is on and the
            // channel has no active ticket left.
            if(autoOpenEnabled)
            {
                final Session current = dataStore.findActivePedidoByCanal(channelId);
                if(current == null)
                {
                    scanIfAllowed();
                }
            }
            refreshTotals(channelId);
        }

        if(resultCode == 1)
        {
            // Result code 1 resumes the scanner for any request; only request 200 also rebuilds
            // the complements.
            barCodeView.resume();
            // En caso de seleccionar alguno o ninguno se reinicia el escaner
            if(requestCode==200)
            {
                //Se obtiene todos los complemento seleccionado por el usuario
                complementIds = ((ArrayList<Long>)data.getSerializableExtra("com.telrirex.vendeya.ARRAYCOMPLEMENTOS"));
                complements = new RealmList<>();
                complemontosLinearLayout = (ViewGroup)findViewById(R.id.scanner_agregar_articulo_complemento_lista_layout);
                complemontosLinearLayout.removeAllViews();
                if(complementIds != null) {
                    for (Long id:complementIds) {
                        // Get the complement
                        final Cart complement = dataStore.findComplementoById(id);
                        complements.add(complement);
                        final View view = getLayoutInflater().inflate(R.layout.item_complemento_layout, null);
                        ((TextView)view.findViewById(R.id.item_complemento_nombre_textview)).setText(complement.getName());
                        ((TextView)view.findViewById(R.id.item_complemento_precio_textview)).setText(""+complement.getPrice());
                        complemontosLinearLayout.addView(view, 0);
                    }
                }
                // Recalculates with the new complement prices added per unit.
                recalculateTotal();
            }

            // Refresh ticket totals on complement selection
            refreshTotals(channelId);
        }

        // Request 300 is the PIN screen. Result code 11 unlocks restricted mode; any other result
        // keeps the lock.
        if(requestCode == 300)
        {
            barCodeView.resume();
            if(resultCode == 11)
            {
                if(restrictedMode)
                {
                    restrictedMode = false;
                    updateButtonColors();
                }
            }
        }
    }


    /**
     * The unlock item is shown only if restrictedMode is true when the menu is built. The plate
     * indicator depends on settings.isShowSortIndex.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.agregar_articulo, menu);

        // Grab menu items
        final MenuItem button = menu.findItem(R.id.boton_modo_restringido_accion_cambiar);
        final MenuItem view = menu.findItem( R.id.action_result_view );
        resultView = (TextView)view.getActionView();

        if(restrictedMode)
        {
            button.setVisible(true);
        }

        // Show/hide item icons per settings
        if(settings.isShowSortIndex())
        {
            view.setVisible(true);

            // Identify the ticket to use
            currentTicket = dataStore.findActivePedidoByCanal(channelId);

            // Default to plate 1
            plateCount = 1;
            if(currentTicket != null)
            {
                // A nonzero line number from the active ticket becomes the plate. For example, 0
                // keeps plate 1 and 3 gives plate 3.
                plateCount = dataStore.findLineaNumberByFolio(currentTicket.getUuid()) != 0 ?
                        dataStore.findLineaNumberByFolio(currentTicket.getUuid()) : plateCount;
            }

            resultView.setText(String.valueOf(plateCount));
            resultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    showPlateDialog();
                }
            });
        }
        else
        {
            // Without the plate indicator, every line is saved with plate 1.
            plateCount = 1;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.boton_modo_restringido_accion_cambiar:

                // Unlocking requires the PIN screen, and onActivityResult clears the mode on
                // result 11. Locking again needs no PIN.
                if(restrictedMode)
                {
                    barCodeView.pause();

                    final Intent i = new Intent(ScannerAgregarArticuloActivity.this, NipActivity.class);
                    i.putExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", false);
                    i.putExtra("com.telrirex.vendeya.SECCIONID", 1099);
                    startActivityForResult(i, 300);
                }
                else
                {
                    restrictedMode = true;
                    updateButtonColors();
                }
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The scanner follows the activity lifecycle and resumes here even if a child screen returned
     * without resuming it.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        barCodeView.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        barCodeView.pause();
    }

    @Override
    protected void onDestroy()
    {
        // The tone generator exists only after a first scan, hence the null check before release.
        if(toneGenerator != null)
        {
            toneGenerator.release();
            toneGenerator = null;
        }
        // Removes the connectivity listener registered in onCreate before the activity is
        // destroyed.
        VendeYAApplication.getInstance().clearConnectivityListener(this);
        super.onDestroy();
    }
}
