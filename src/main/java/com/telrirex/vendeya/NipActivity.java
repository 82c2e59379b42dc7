/*
 * Asks for a 4-digit NIP and returns the outcome to the caller as a result code. The NIPMODEL
 * extra picks the check: 101, the default, looks up a role id for the NIP within the given section
 * and returns it under ROLEID; any other value checks that an employee NIP exists and returns the
 * NIP itself. A match returns code 11 and finishes; a miss shows a toast, sets code 12 and clears
 * the field after three seconds so another try can be made. The consult menu item returns code 13,
 * and is shown unless the caller disables it.
 */
package com.telrirex.vendeya;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telrirex.vendeya.utils.PinEntryEditText;

import app.adapters.PosRepository;

public class NipActivity extends AppCompatActivity
        implements ConnectionUtils.NetworkListener {

    TextView tituloTextView;
    PinEntryEditText pinEntry;

    /**
     * Section passed to the role lookup in manager mode.
     */
    int seccionId = 0;
    /**
     * 101 means manager mode; any other value means employee mode.
     */
    int nipModel = 0;
    boolean showConsultarButton = true;
    boolean requiresNip = false;
    InputMethodManager inputMethodManager = null;
    PosRepository dataManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nip);

        dataManager = new PosRepository();
        requiresNip = dataManager.getConfiguracion().isRestrictedMode();

        Intent intent = getIntent();
        // Missing extras default to a visible consult button, section 0 and manager mode.
        showConsultarButton = intent.getBooleanExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", true);
        seccionId = intent.getIntExtra("com.telrirex.vendeya.SECCIONID", 0);
        nipModel = intent.getIntExtra("com.telrirex.vendeya.NIPMODEL", 101);

        inputMethodManager = (InputMethodManager)
                getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
        showKeyboard();

        pinEntry = (PinEntryEditText) findViewById(R.id.pin_entry_edittext);
        pinEntry.requestFocus();
        tituloTextView = (TextView) findViewById(R.id.pin_titulo_textview);

        int idStr;
        // The title follows the same mode choice as the NIP check.
        if (101 == nipModel) {
            idStr = R.string.nip_titulo_gerente;
        } else {
            idStr = R.string.nip_titulo_empleado;
        }
        tituloTextView.setText(idStr);

        pinEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Validate pin when it is the corrent length
                if (s.length() == 4) {
                    if (101 == nipModel) {
                        // A null role id means no match for this NIP in the section.
                        Integer rolId = dataManager.findPropinaForNip(s.toString(), seccionId);
                        if (rolId != null) {
                            hideKeyboard();
                            returnRoleId(rolId);
                        } else {
                            //  Show error
                            showToast(getString(R.string.nip_fail_label));
                            // Reported to the caller if the screen is left without a valid NIP.
                            setResult(12);

                            // The delay leaves the entered digits and the toast visible before the
                            // field is emptied for the next attempt.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pinEntry.setText("");
                                }
                            }, 3000L);
                        }
                    } else {
                        // Employee mode only checks that the NIP exists; the NIP itself is what
                        // the caller receives.
                        boolean res = dataManager.existsEmpleadoNip(s.toString());
                        if (res) {
                            hideKeyboard();
                            returnNip(s.toString());
                        } else {
                            //  Show error
                            showToast(getString(R.string.nip_fail_label));
                            // Reported to the caller if the screen is left without a valid NIP.
                            setResult(12);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pinEntry.setText("");
                                }
                            }, 3000L);
                        }
                    }
                }
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Register listener for network changes
        VendeYAApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nip, menu);
        // The consult action can be hidden by the caller through the intent extra.
        MenuItem item = menu.findItem(R.id.boton_nip_accion_consultar);
        item.setVisible(showConsultarButton);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.boton_nip_accion_consultar) {
            hideKeyboard();
            cancelNip();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Code 13 with an empty intent tells the caller the user chose to consult without a NIP.
     */
    private void cancelNip() {
        Intent output = new Intent();

        setResult(13, output);
        finish();
    }

    /**
     * Code 11 with the role id found for the entered NIP.
     */
    private void returnRoleId(Integer roleId) {
        Intent output = new Intent();
        output.putExtra("com.telrirex.vendeya.ROLEID", roleId);

        setResult(11, output);
        finish();
    }

    /**
     * Code 11 here carries the NIP instead of a role id, so the caller must know which mode it
     * launched.
     */
    private void returnNip(String nip) {
        Intent output = new Intent();
        output.putExtra("com.telrirex.vendeya.NIP", nip);

        setResult(11, output);
        finish();
    }

    /**
     * toggleSoftInput flips the keyboard's state rather than setting it, so this hides it only
     * when it is currently shown, as it is after showKeyboard in onCreate.
     */
    private void hideKeyboard() {
        inputMethodManager
                .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
    }

    private void showKeyboard() {
        inputMethodManager
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        hideKeyboard();
        finish();
        return true;
    }

    /**
     * Enter key releases are dropped so they never reach the PIN field.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        VendeYAApplication.getInstance().clearConnectivityListener(this);
        super.onDestroy();
    }

    /**
     * In restricted mode a lost connection shows the shared alert; otherwise changes are ignored.
     */
    @Override
    public void onNetworkChanged(boolean connected) {
        if (requiresNip && !connected) {
            ConnectionUtils.showNoConnectionAlert(this);
        }
    }

}
