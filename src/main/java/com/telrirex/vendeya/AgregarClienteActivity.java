/*
 * Provides the form for creating a client or editing an existing one. onCreate picks the mode from
 * the CLIENTEID intent extra: in edit mode it loads the record into `cliente` and fills the
 * fields, otherwise it prefills the code with a generated timestamp. The button calls
 * insertCliente when `cliente` is null and updateCliente otherwise. Both check the fields, write
 * through PosRepository, and on success return result code 1 and finish. Text watchers flag the
 * code and email fields as the user types, and the save methods read the code field's error state.
 */
package com.telrirex.vendeya;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.adapters.PosRepository;
import app.common.AppUtils;
import app.model.Profile;

public class AgregarClienteActivity extends AppCompatActivity implements ConnectionUtils.NetworkListener {

  EditText codeInput;
  EditText nameInput;
  EditText descriptionInput;
  EditText addressInput;
  EditText phoneInput;
  EditText optionalInput;
  EditText emailInput;
  Button addButton;

  /**
   * `cliente` stays null when adding and holds the loaded record when editing, so its nullness
   * alone decides whether the button inserts or updates.
   */
  String clientId = null;
  Profile cliente = null;

  PosRepository dataManager;
  ProgressDialog progressDialog;
  /**
   * Copied from the repository's restricted-mode setting in onCreate, and used only to decide
   * whether losing the connection shows an alert.
   */
  boolean syncEnabled = false;

  /**
   * Saves the edited values over the loaded `cliente`. Code and name must both be non-empty. A
   * code that is filled in but still carries the watcher's error is rejected with a form error.
   * Description, address, phone, optional and email may be empty. Any exception from the
   * repository becomes a toast, and the form stays open.
   */
  private void updateCliente() {

    String codigo = codeInput.getText().toString();
    String nombre = nameInput.getText().toString();
    String direccion = addressInput.getText().toString();
    String descripcion = descriptionInput.getText().toString();
    String telefono = phoneInput.getText().toString();
    String email = emailInput.getText().toString();
    String opcional = optionalInput.getText().toString();
    if (codigo.length() > 0 && nombre.length() > 0) {
      // The code format is checked only by the code watcher as the user types, so this error flag
      // is the only format check at save time.
      if (codeInput.getError() != null) {
        showError(getString(R.string.agregar_cliente_mensaje_formulario_error));
        return;
      }
      try
      {
        dataManager.updateCliente(cliente, codigo,nombre, descripcion,
            direccion, telefono,opcional,email
        );
        // Result code 1 is what ClientesActivity checks before reloading its list after request
        // 101 or 201.
        setResult(1,new Intent());
        finish();
      } catch(Exception e) {
        showError(getString(R.string.agregar_cliente_mensaje_guardo_error));
      }
    }
    else {
      showError(getString(R.string.agregar_cliente_mensaje_requerido_error));
      // Only the empty required fields are flagged. The name flag is cleared by its watcher on the
      // next edit, and the code flag is recomputed by its watcher.
      if(codigo.length() == 0)
        codeInput.setError("error");
      if(nombre.length() == 0)
        nameInput.setError("error");


    }

  }

  /**
   * Creates a new client with the same checks as updateCliente. The activity finishes only when
   * saveCliente returns true. A false return leaves the form open and shows no message.
   */
  private void insertCliente() {

    String codigo = codeInput.getText().toString();
    String nombre = nameInput.getText().toString();
    String direccion = addressInput.getText().toString();
    String descripcion = descriptionInput.getText().toString();
    String telefono = phoneInput.getText().toString();
    String email = emailInput.getText().toString();
    String opcional = optionalInput.getText().toString();
    if (codigo.length() > 0 && nombre.length() > 0) {
      if (codeInput.getError() != null) {
        showError(getString(R.string.agregar_cliente_mensaje_formulario_error));
        return;
      }
      try
      {
        boolean inserted = dataManager.saveCliente(codigo, nombre, descripcion, direccion,
            telefono, opcional,email);
        if(inserted) {
          setResult(1,new Intent());
          finish();
        }
      } catch(Exception e) {
        showError(getString(R.string.agregar_cliente_mensaje_guardo_error));
      }
    }
    else {
      showError(getString(R.string.agregar_cliente_mensaje_requerido_error));
      if(codigo.length() == 0)
        codeInput.setError("error");
      if(nombre.length() == 0)
        nameInput.setError("error");
    }
  }

  /**
   * Copies all seven fields from the loaded record into the inputs; called only in edit mode from
   * onCreate.
   */
  private void fillForm(Profile cliente) {
    codeInput.setText(cliente.getCode());
    nameInput.setText(cliente.getName());
    descriptionInput.setText(cliente.getDescription());
    addressInput.setText(cliente.getAddress());
    phoneInput.setText(cliente.getPhone());
    optionalInput.setText(cliente.getOptional());
    emailInput.setText(cliente.getEmail());
  }


  /**
   * Dismisses the progress dialog before showing a long toast, so an error never leaves a dialog
   * over the form.
   */
  private void showError(String message) {
    progressDialog.dismiss();
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }


  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // An Enter key release returns false without reaching super, so no view in the form receives
    // it. Key presses and all other keys are dispatched normally.
    if (event.getAction() == KeyEvent.ACTION_UP) {
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_ENTER:
          return false;
      }
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public void onNetworkChanged(boolean connected) {
    if(syncEnabled && !connected)
      ConnectionUtils.showNoConnectionAlert(this);
  }

  /**
   * Accepts one or more letter-or-digit runs joined by a single space or hyphen. For example,
   * "AB-12 C" matches, while "AB--12", "-AB" and "AB " fail because each separator must sit
   * between two runs.
   */
  public boolean isValidCode(String code) {
    String CODE_PATTERN = "^([a-zA-Z0-9]+((( )|-){1}[a-zA-Z0-9]+)*)$";

    Pattern pattern = Pattern.compile(CODE_PATTERN,Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(code);
    return matcher.matches();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_agregar_cliente);

    dataManager = new PosRepository();
    syncEnabled = dataManager.getConfiguracion().isRestrictedMode();
    progressDialog = new ProgressDialog(this);

    codeInput = (EditText) findViewById(R.id.agregar_cliente_codigo_edittext);
    nameInput = (EditText) findViewById(R.id.agregar_cliente_nombre_edittext);
    descriptionInput = (EditText) findViewById(R.id.agregar_cliente_descripcion_edittext);
    addressInput = (EditText) findViewById(R.id.agregar_cliente_direccion_edittext);
    phoneInput = (EditText) findViewById(R.id.agregar_cliente_telefono_edittext);
    optionalInput = (EditText) findViewById(R.id.agregar_cliente_opcional_edittext);
    emailInput = (EditText) findViewById(R.id.agregar_cliente_email_edittext);
    addButton = (Button) findViewById(R.id.agregar_cliente_agregar_button);

    final Intent queryIntent =  getIntent();
    // The presence of the extra alone selects edit mode.
    boolean edit = queryIntent.hasExtra("com.telrirex.vendeya.CLIENTEID");
    if (edit) {
      clientId = queryIntent.getStringExtra("com.telrirex.vendeya.CLIENTEID");
      cliente = dataManager.findClienteById(clientId);
      fillForm(cliente);
      addButton.setText(R.string.boton_actualizar_label);
      getSupportActionBar().setTitle(R.string.agregar_cliente_actualizar_title);
    } else {
      // The watcher on codeInput is added below, after this setText, so the generated code is not
      // checked and starts without an error.
      String code = AppUtils.generateTimestamp();
      codeInput.setText(code);
      addButton.setText(R.string.boton_agregar_label);
      getSupportActionBar().setTitle(R.string.agregar_cliente_agregar_title);
    }

    addButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(cliente ==  null)
          insertCliente();
        else
          updateCliente();
      }
    });
    codeInput.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s) {
      }
      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {
      }
      public void onTextChanged(CharSequence s, int start,
                                int before, int count) {
        // Marks any code shorter than two characters or not matching isValidCode. For example, "A"
        // is flagged, while "A1" and "A 1" are accepted.
        if(s.toString().length() < 2 || !isValidCode(s.toString())) {
          codeInput.setError("Error");
        }
        else
        {
          codeInput.setError(null) ;
        }
      }
    });
    nameInput.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s) {
      }
      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {
      }
      public void onTextChanged(CharSequence s, int start,
                                int before, int count) {
        // Name has no format rule; typing only removes the "required" flag set by a failed save.
        if(nameInput.getError() != null)
          nameInput.setError(null) ;
      }
    });
    emailInput.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s) {
      }
      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {
      }
      public void onTextChanged(CharSequence s, int start,
                                int before, int count) {
        String email = s.toString();
        // An empty email is allowed. Any non-empty text must match the platform's EMAIL_ADDRESS
        // pattern or the field shows an error.
        if(!email.isEmpty() &&
            !Patterns.EMAIL_ADDRESS.matcher(email).matches())
          emailInput.setError("Error");
        else
          emailInput.setError(null);
      }
    });

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Registered here and removed in onDestroy, so the activity receives network changes for its
    // whole lifetime.
    VendeYAApplication.getInstance().setConnectivityListener(this);
  }

  @Override
  protected void onDestroy() {
    VendeYAApplication.getInstance().clearConnectivityListener(this);
    super.onDestroy();
  }

}
