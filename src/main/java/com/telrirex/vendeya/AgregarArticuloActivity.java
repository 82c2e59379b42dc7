/*
 * Provides a form to add one sale line for an article, or to edit an existing line, within a
 * channel given by its id. onCreate loads either the article (ARTICULOID extra) or the line
 * (VENTAID extra) and fills the fields. It then attaches text watchers that parse each typed value
 * and call recalculateTotal, which computes quantity × (unit price + complement prices) minus a
 * fixed or percentage discount. When repository.isSetupComplete() is true, the price and discount
 * inputs start locked. They unlock after NipActivity returns result 11 for request 300.
 * Complements come back from SeleccionarComplementosActivity under request 200 and are redrawn by
 * showComplementos. Saving adds the line and returns result 4 with the channel id, while updating
 * returns result 20. The line number shown in the menu is settled in onCreateOptionsMenu, which
 * runs after onCreate.
 */
package com.telrirex.vendeya;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.realm.RealmList;

import java.util.ArrayList;

import app.adapters.PosRepository;
import app.common.AppUtils;
import app.common.MessageLabels;
import app.model.Cart;
import app.model.Category;
import app.model.Order;
import app.model.PosSettings;
import app.model.Project;
import app.model.Session;

public class AgregarArticuloActivity extends AppCompatActivity implements ConnectionUtils.NetworkListener {

    /**
     * onCreate needs one of the two extras: with neither, articulo stays null and is dereferenced
     * when the name is shown. When both are present, the article id wins and a new line is
     * created.
     */
    String articuloId = null;
    String ventaId = null;
    /**
     * Defaults to 0 when the extra is absent. It is used to look up the channel for the title and
     * is returned to the caller in returnWithCanal.
     */
    long canalId;

    double cantidad;
    double precioBase;
    double precioUnitario;
    /**
     * A fixed discount amount. Any positive value overrides porcentajeDescuento in
     * recalculateTotal.
     */
    double descuentoMonto;
    /**
     * The percentage from 0 to 100. It starts from the preferences and can then be set from
     * showDescuentoPicker.
     */
    int porcentajeDescuento;
    double descuentoPredeterminado;
    double total;
    String instrucciones;
    /**
     * The number shown in the menu's action view and saved with the line. It is 1 to 100 from the
     * picker, or comes from the repository in onCreateOptionsMenu.
     */
    int cantidadVenta;

    ArrayList<Long> complementoIds;
    /**
     * Rebuilt from complementoIds by showComplementos. While it is null, recalculateTotal counts
     * no complement cost.
     */
    RealmList<Cart> complementos = null;

    Order articulo;
    Category canal;
    Project venta;

    boolean tieneComplementos = false;

    PosSettings preferences;
    PosRepository repository;

    ActionBar actionBar;

    EditText cantidadEditText;
    ImageButton cantidadMenosButton;
    EditText precioEditText;
    EditText descuentoEditText;
    Button descuentoButton;

    TextView totalTextView;
    TextView instruccionesTextView;
    TextView cantidadMenuTextView;

    /**
     * Set from isSetupComplete() at the end of onCreate. While it is true, updateFormState
     * disables the price and discount inputs.
     */
    boolean managerLocked = false;
    boolean editing = false;
    boolean restrictedMode = false;
    Session turno;

    @Override
    public boolean onSupportNavigateUp(){

        // Returns the channel id with result 4 even though nothing was saved.
        returnWithCanal();

        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallow the release of the Enter key
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_ENTER:
                    break;

                default:
                    return super.dispatchKeyEvent(event);
            }
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onNetworkChanged(boolean connected) {

        if (restrictedMode && !connected) {
            ConnectionUtils.showNoConnectionAlert(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_articulo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar = getSupportActionBar();

        Intent intent = getIntent();

        if (intent.hasExtra("com.telrirex.vendeya.ARTICULOID")) {
            articuloId = intent.getStringExtra("com.telrirex.vendeya.ARTICULOID");
        }

        if (intent.hasExtra("com.telrirex.vendeya.VENTAID")) {
            ventaId = intent.getStringExtra("com.telrirex.vendeya.VENTAID");
        }


        canalId = intent.getLongExtra("com.telrirex.vendeya.CANALID", 0);

        TextView articuloNombreTextView;
        TextView articuloDescripcionTextView;
        TextView articuloPrecioTextView;

        repository  = new PosRepository();
        preferences = repository.getConfiguracion();
        restrictedMode = preferences.isRestrictedMode();

        if (articuloId != null) {

            // New line for an article
            editing = false;

            // Long.parseLong throws on a non-numeric id, which ends onCreate.
            articulo = repository.findArticuloById(Long.parseLong(articuloId));
            cantidad = 1;
            precioBase = articulo.getPrice();
            precioUnitario = articulo.getPrice();
            descuentoPredeterminado = preferences.getDescuentoPredeterminado();
            porcentajeDescuento = preferences.getPorcentajeDescuento();
            complementoIds = new ArrayList<>();
            tieneComplementos = repository.tieneComplementos(articulo.getId());
            instrucciones = "";
            cantidadVenta = 1;

        } else if (ventaId != null) {

            // Editing an existing sale line
            editing = true;

            venta = repository.findLineaById(ventaId);
            articulo = venta.getFirstMilestone();
            // The id is rebuilt as a String so openComplementos can send it the same way in both
            // modes.
            articuloId = articulo.getId() + "";
            cantidad = venta.getMarginRate();
            precioBase = venta.getBaseCost();
            descuentoPredeterminado = preferences.getDescuentoPredeterminado();
            porcentajeDescuento = preferences.getPorcentajeDescuento();
            complementoIds = new ArrayList<>();

            RealmList<Cart> fixedcharges = venta.getTasks();
            // Collects the stored complement ids. Their prices only count toward the total once
            // showComplementos has loaded the complements into complementos.
            for (Cart fixedCharge: fixedcharges) {
                complementoIds.add(fixedCharge.getId());
                fixedCharge.getPrice();
            }
            // An edit starts from the unit cost stored on the line, not from the article's current
            // price.
            precioUnitario = venta.getUnitCost();
            tieneComplementos = repository.tieneComplementos(articulo.getId());
            instrucciones = venta.getNote();
            cantidadVenta = venta.getSortIndex();
        }



        canal = repository.findCanalById(canalId);
        actionBar.setTitle(canal.getName());

        articuloNombreTextView = (TextView) findViewById(R.id.agregar_articulo_nombre_textview);
        articuloNombreTextView.setText(articulo.getName());

        articuloDescripcionTextView = (TextView) findViewById(R.id.agregar_articulo_descripcion_textview);
        articuloDescripcionTextView.setText(articulo.getReference());

        cantidadEditText = (EditText) findViewById(R.id.agregar_articulo_cantidad_edittext);
        cantidadEditText.setText(AppUtils.formatNumber(cantidad, "0.##"));

        cantidadEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged runs before afterTextChanged, so an old parse error is cleared
                // before the new text is parsed. This lets a corrected value recalculate the
                // total.
                cantidadEditText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCantidadTyped(s.toString());
            }
        });

        articuloPrecioTextView = (TextView)  findViewById(R.id.agregar_articulo_precio_textview);
        articuloPrecioTextView.setText(AppUtils.formatNumber(precioBase, "$#,##0.##"));

        // With complements and a zero unit price, the base price label is hidden, since the cost
        // would come from the complements.
        if (tieneComplementos && precioUnitario == 0) {
            articuloPrecioTextView.setVisibility(View.INVISIBLE);
        }

        precioEditText = (EditText) findViewById(R.id.agregar_articulo_precio_edittext);
        // Like the other inputs, this text is set before its watcher is attached, so no
        // recalculation runs before totalTextView is found.
        precioEditText.setText(AppUtils.formatNumber(precioUnitario, "##0.##"));

        precioEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                precioEditText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                onPrecioTyped(s.toString());
            }
        });


        descuentoButton = (Button) findViewById(R.id.agregar_articulo_descuento_button);
        // The label shows the percentage, and the picker's item index equals that percentage.
        descuentoButton.setText("" + porcentajeDescuento + "%");

        descuentoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescuentoPicker();
            }
        });

        descuentoEditText = (EditText) findViewById(R.id.agregar_articulo_descuento_edittext);
        // The default is set before the watcher is attached, so descuentoMonto is assigned it
        // directly. The shown default is therefore counted in the total from the start.
        descuentoEditText.setText(AppUtils.formatNumber(descuentoPredeterminado, "##0.##"));
        descuentoMonto = descuentoPredeterminado;

        descuentoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                descuentoEditText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                onDescuentoTyped(s.toString());
            }
        });

        totalTextView = (TextView) findViewById(R.id.agregar_articulo_total_textview);
        // This is the first total, computed once all fields and the total view are bound.
        recalculateTotal();

        // Only an edited line has ids at this point. showComplementos loads them and recalculates
        // the total with their prices.
        if (complementoIds.size() > 0) {
            showComplementos(complementoIds);
        }

        instruccionesTextView = (TextView) findViewById(R.id.agregar_articulo_instrucciones_edittext);
        instruccionesTextView.setText(instrucciones);

        cantidadMenosButton = (ImageButton) findViewById(R.id.agregar_articulo_cantida_menos_button);

        cantidadMenosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementCantidad();
            }
        });

        ImageButton cantidadMasButton = (ImageButton) findViewById(R.id.agregar_articulo_cantida_mas_button);

        cantidadMasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementCantidad();
            }
        });

        Button agregarButton = (Button) findViewById(R.id.agregar_articulo_agregar_button);

        if(editing) {
            agregarButton.setText(R.string.boton_actualizar_label);
            agregarButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorBtnControl)));
        }


        agregarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!editing) {
                    saveArticulo();
                } else {
                    updateVenta();
                }

            }
        });

        Button selecionarComplementosButton = findViewById(R.id.agregar_articulo_seleccionar_complementos_button);

        selecionarComplementosButton.setText(MessageLabels.getInstance().formatSelectComplements());

        TextView complementosTituloTextView = findViewById(R.id.agregar_articulo_complementos_titulo_textview);

        selecionarComplementosButton.setVisibility( tieneComplementos ? View.VISIBLE : View.INVISIBLE );

        complementosTituloTextView.setVisibility( tieneComplementos ? View.VISIBLE : View.GONE );

        selecionarComplementosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openComplementos();
            }
        });

        // The lock is decided only after all views exist, because updateFormState uses them.
        managerLocked = repository.isSetupComplete();

        updateFormState();

        VendeYAApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        VendeYAApplication.getInstance().clearConnectivityListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.agregar_articulo, menu);
        MenuItem switchMenuItem = menu.findItem(R.id.boton_modo_restringido_accion_cambiar);
        MenuItem cantidadVentasMenuItem = menu.findItem(R.id.action_result_view);
        cantidadMenuTextView = (TextView) cantidadVentasMenuItem.getActionView();


        // The toggle item's visibility is decided from the lock state at the time the menu is
        // built.
        if (managerLocked) {
            switchMenuItem.setVisible(true);
        }


        if (preferences.isShowSortIndex()) {
            cantidadVentasMenuItem.setVisible(true);
            turno = repository.findActivePedidoByCanal(canalId);

            if (!editing) {
                cantidadVenta = 1;
                if (turno != null) {
                    // For a new line, the next number comes from the active order for this
                    // channel, and a result of 0 keeps 1. For example, a repository result of 3
                    // shows 3, and with no active order the value stays 1.
                    cantidadVenta = repository.findLineaNumberByFolio(turno.getUuid()) != 0 ? repository.findLineaNumberByFolio(turno.getUuid()) : cantidadVenta;
                }
            }


            cantidadMenuTextView.setText(String.valueOf(cantidadVenta));
                    cantidadMenuTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showCantidadPicker();
                        }

            });
        } else {
            // When the number is hidden, the value is 1 for new and edited lines alike, replacing
            // the sort index loaded from an edited line.
            cantidadVenta = 1;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Complements selected
        if (requestCode == 200) {
            if (resultCode == 1) {
                // With result 1, data must carry the ids as a serializable ArrayList<Long>. The
                // cast is unchecked.
                complementoIds = (ArrayList<Long>) data.getSerializableExtra("com.telrirex.vendeya.ARRAYCOMPLEMENTOS");
                showComplementos(complementoIds);
            }
        }

        // Manager NIP confirmed: unlock the form
        if (requestCode == 300) {
            if (resultCode == 11) {
                // Only a locked form is unlocked here. Locking again from the menu needs no NIP.
                if (managerLocked) {
                    managerLocked = !managerLocked;
                    updateFormState();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.boton_modo_restringido_accion_cambiar) {

            if (managerLocked) {
                Intent intent = new Intent(AgregarArticuloActivity.this, NipActivity.class);
                intent.putExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", false);
                intent.putExtra("com.telrirex.vendeya.SECCIONID", 1099);
                startActivityForResult(intent, 300);
            } else {
                // When the form is unlocked, the menu item locks it again directly.
                managerLocked = !managerLocked;

                updateFormState();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void returnWithCanal() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.telrirex.vendeya.CANALID", canalId);
        // The channel id lets the caller go back to the same channel.
        setResult(4, returnIntent);
        finish();
    }

    private void openComplementos() {
        Intent complementoIntent = new Intent(AgregarArticuloActivity.this, SeleccionarComplementosActivity.class);
        complementoIntent.putExtra("com.telrirex.vendeya.ARTICULOID", articuloId);
        complementoIntent.putExtra("com.telrirex.vendeya.ARRAYCOMPLEMENTOS", complementoIds);
        startActivityForResult(complementoIntent, 200);
    }

    private void showCantidadPicker() {
        // Holds the labels "1" to "100", so item i-1 holds the text for i.
        final CharSequence[] opciones = new CharSequence[100];
        for (int i = 1; i < 101; i++) {
            opciones[i - 1] = ""+i;
        }

        final AlertDialog.Builder seleccionador = new AlertDialog.Builder(this);

        seleccionador.setTitle(
                getString(R.string.agregar_articulo_seleccionar_plato_label));

        seleccionador.setItems(opciones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int itemNumber) {

                // The chosen label is parsed back. For example, index 4 holds "5", so
                // cantidadVenta becomes 5.
                cantidadVenta = Integer.parseInt(opciones[itemNumber].toString());
                cantidadMenuTextView.setText(opciones[itemNumber]);

            }
        });

        seleccionador.create().show();
    }

    private void showDescuentoPicker() {
        // Holds the labels "0%" to "100%", so itemNumber is the percentage itself and is assigned
        // directly.
        final CharSequence[] opciones = new CharSequence[101];
        for (int i = 0; i < 101; i++) {
            opciones[i] = i + "%";
        }
        AlertDialog.Builder seleccionador = new AlertDialog.Builder(this);

        seleccionador.setTitle(getString(R.string.agregar_articulo_porcentaje_descuento_label));

        seleccionador.setItems(opciones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int itemNumber) {
                descuentoButton.setText(opciones[itemNumber]);
                porcentajeDescuento = itemNumber;
                recalculateTotal();
            }
        });

        seleccionador.create().show();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void updateFormState() {

        boolean enabled = !managerLocked;

        precioEditText.setEnabled(enabled);
        descuentoEditText.setEnabled(enabled);
        descuentoButton.setEnabled(enabled);

        // The quantity is locked only when editing. A new line keeps its quantity editable and its
        // minus button visible.
        if (editing) {
            cantidadMenosButton.setVisibility( !enabled ? View.GONE : View.VISIBLE );
            cantidadEditText.setEnabled(enabled);
        }

        // The bar turns to the warning color only when setup is complete and the form is unlocked.
        // Otherwise it uses the primary color.
        if (repository.isSetupComplete() && enabled) {
            actionBar.setBackgroundDrawable(this.getDrawable( R.color.colorWarning));
        } else {
            actionBar.setBackgroundDrawable(this.getDrawable( R.color.colorPrimary));
        }
    }

    private void showComplementos(ArrayList<Long> aIds) {

        // A new list is built on every call and the layout is emptied, so a repeat call replaces
        // the complements instead of appending to them.
        complementos = new RealmList<>();
        Cart complemento;
        View complementoView;

        ViewGroup complementosLayout =
                (ViewGroup) findViewById(R.id.agregar_articulo_complemento_lista_layout);
        complementosLayout.removeAllViews();

        for (Long id : aIds) {
            complemento = repository.findComplementoById(id);
            complementos.add(complemento);

            complementoView =
                    this.getLayoutInflater().inflate(R.layout.item_complemento_layout, null);
            TextView nombreTextView =
                    (TextView) complementoView.findViewById(R.id.item_complemento_nombre_textview);
            nombreTextView.setText(complemento.getName());
            TextView precioTextView =
                    (TextView) complementoView.findViewById(R.id.item_complemento_precio_textview);
            precioTextView.setText(AppUtils.formatNumber(complemento.getPrice(), "$#,##0.##"));
            // Inserting at index 0 shows the complements in reverse order of the ids.
            complementosLayout.addView(complementoView, 0);
        }

        recalculateTotal();
    }

    private boolean recalculateTotal() {
        // A zero quantity is flagged, so the check below shows the toast and returns false without
        // updating the total.
        if (cantidad == 0) {
            cantidadEditText.setError("Error");
        }
        if (cantidadEditText.getError() != null ||
                precioEditText.getError() != null ||
                descuentoEditText.getError() != null) {
            showToast(getString(R.string.agregar_articulo_mensaje_formulario_error));
            return false;
        }

        double costoOpcionales = 0;
        if (complementos != null) {
            for (Cart complemento : complementos) {
                costoOpcionales += complemento.getPrice();
            }
        }

        // For example, quantity 2 and unit price 50 with complements of 10 and 5 give 2×50 + 2×15
        // = 130. With a fixed amount of 0 and 10%, the discount is 13 and the total is 117. A
        // fixed amount of 20 instead gives 110.
        total = (cantidad * precioUnitario + cantidad * costoOpcionales);
        // A fixed discount amount takes precedence over the percentage
        double descuento = descuentoMonto;
        if (!(descuentoMonto > 0)) {
            if (porcentajeDescuento > 0) {
                descuento = (total * porcentajeDescuento) / 100;
            } else {
                descuento = 0;
            }
        }
        total = total - descuento;

        // A negative total flags the discount field. The total is still shown, and the save and
        // update checks then refuse it.
        if (total < 0) {
            descuentoEditText.setError("Error");
        }

        totalTextView.setText("$" + AppUtils.formatCurrency(total));
        return true;
    }

    private void updateVenta() {
        try {
            if (cantidadEditText.getError() != null ||
                    precioEditText.getError() != null ||
                    descuentoEditText.getError() != null) {
                showToast(getString(R.string.agregar_articulo_mensaje_formulario_error));
                return;
            }

            String instrucciones =  instruccionesTextView.getText().toString();
            // Only quantity, computed total, notes, complements and line number are passed. The
            // unit price and discount reach the line only through the total.
            repository.updateTicketLine(venta.getUuid(), cantidad, total, instrucciones, complementos, cantidadVenta);
            finishWithSaved();

        } catch (Exception ex) {
            // Any exception keeps the activity open with a toast.
            showToast(getString(R.string.agregar_articulo_mensaje_guardar_venta_error));
        }
    }

    private void saveArticulo() {
        try {
            if (cantidadEditText.getError() != null ||
                    precioEditText.getError() != null ||
                    descuentoEditText.getError() != null) {
                showToast(getString(R.string.agregar_articulo_mensaje_formulario_error));
                return;
            }

            String instrucciones =  instruccionesTextView.getText().toString();
            // The total saved is the last value from recalculateTotal.
            repository.addTicketLineWithComplementos(articulo.getId(), canal.getId(), cantidad, total, instrucciones, complementos, cantidadVenta);
            returnWithCanal();

        } catch (Exception ex) {
            showToast(getString(R.string.agregar_articulo_mensaje_guardar_venta_error));
        }
    }

    private void decrementCantidad() {
        // Decrementing stops once the quantity is 1 or less. For example, 1.5 becomes 0.5 and 0.5
        // stays. setText fires the watcher, which recalculates the total.
        if (cantidad > 1) {
            cantidad--;
        }
        cantidadEditText.setText(AppUtils.formatNumber(cantidad, "##0.##"));
    }

    private void incrementCantidad() {
        cantidad++;
        cantidadEditText.setText(AppUtils.formatNumber(cantidad, "##0.##"));
    }

    private void onCantidadTyped(String cantidadStr) {
        try {
            // Empty or non-numeric text throws, so the field is flagged and the previous quantity
            // is kept.
            cantidad = Double.parseDouble(cantidadStr.toString());
            recalculateTotal();
        } catch (NumberFormatException ex) {
            cantidadEditText.setError("Error");
        }
    }

    private void onPrecioTyped(String precioStr) {
        try {
            precioUnitario = Double.parseDouble(precioStr.toString());
            recalculateTotal();
        } catch (NumberFormatException ex) {
            precioEditText.setError("Error");
        }
    }

    private void onDescuentoTyped(String descuentoStr) {
        try {
            // Typing 0 removes the fixed amount, so the percentage applies again.
            descuentoMonto = Double.parseDouble(descuentoStr.toString());
            recalculateTotal();
        } catch (NumberFormatException ex) {
            descuentoEditText.setError("Error");
        }
    }

    private void finishWithSaved() {
        Intent returnIntent = new Intent();
        // Result 20 marks an update, unlike the 4 returned after adding a line.
        setResult(20, returnIntent);
        finish();
    }

}
