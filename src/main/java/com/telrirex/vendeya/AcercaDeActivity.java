/*
 * Builds a read-only "about" screen from the repository's settings: business, branch, address,
 * optional phone, optional validity date, a fixed version string, and the device's name and id. A
 * switch shows the stored flag from repository.isSetupComplete(). The switch only changes after
 * NipActivity returns for request 300: on result 11 the stored flag is inverted and saved, and on
 * result 12 the switch is put back. The activity registers itself as the application's
 * connectivity listener in onCreate and unregisters in onDestroy. While it is registered and
 * restricted mode is on, losing the network shows an alert.
 */
package com.telrirex.vendeya;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.adapters.PosRepository;
import app.common.AppUtils;
import app.common.MessageLabels;
import app.model.Event;

public class AcercaDeActivity extends AppCompatActivity implements ConnectionUtils.NetworkListener {

    TextView negocioTextView;
    TextView sucursalTextView;
    TextView direccionTextView;
    TextView telefonoTextView;
    TextView vigenciaTextView;
    TextView versionTextView;
    TextView terminalNombreTextView;
    TextView terminalIdTextView;

    Switch modoSwitch;

    PosRepository repository;
    /**
     * Mirrors the stored flag. Code always resets the switch to this value, so a tap by itself
     * never leaves the switch changed.
     */
    boolean modeEnabled = false;
    /**
     * Read once in onCreate and not refreshed afterwards, so a change made elsewhere only shows
     * after the activity is recreated.
     */
    boolean restrictedMode = false;

    @Override
    public boolean onSupportNavigateUp(){

        finish();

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
            // Only the Enter key's ACTION_UP is dropped here. Its ACTION_DOWN and every other key
            // still reach super.dispatchKeyEvent.
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onNetworkChanged(boolean connected) {

        // Only the loss of the network triggers the alert, and only in restricted mode. Regaining
        // the connection does nothing.
        if (restrictedMode && !connected) {
            ConnectionUtils.showNoConnectionAlert(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // Result of the NIP check started from the mode switch
            case 300:
                if (resultCode == 11) {
                    // The new value is the inverse of the stored flag, not of the switch's state,
                    // so a stale switch cannot cause the wrong toggle. For example, a stored true
                    // becomes false, is saved, and is then shown.
                    modeEnabled = !repository.isSetupComplete();
                    repository.setPreferenciaFlag(modeEnabled);
                    modoSwitch.setChecked(modeEnabled);
                }
                // Any result code other than 11 or 12 leaves the switch as openNipForSwitch last
                // set it, which is the unchanged flag.
                if (resultCode == 12) {
                    modoSwitch.setChecked(modeEnabled);
                }

                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca_de);

        repository  = new PosRepository();
        // The repository must exist before anything else, because the restricted flag, the switch
        // state and all the shown texts are read from it.
        restrictedMode = repository.getConfiguracion().isRestrictedMode();

        negocioTextView = findViewById(R.id.acerca_de_negocio_textview);
        sucursalTextView = findViewById(R.id.acerca_de_sucursal_textview);
        direccionTextView = findViewById(R.id.acerca_de_direccion_textview);
        telefonoTextView = findViewById(R.id.acerca_de_telefono_textview);
        vigenciaTextView = findViewById(R.id.acerca_de_vigencia_textview);
        versionTextView = findViewById(R.id.acerca_de_version_textview);
        terminalNombreTextView = findViewById(R.id.acerca_de_terminal_nombre_textview);
        terminalIdTextView = findViewById(R.id.acerca_de_terminal_id_textview);

        modoSwitch = findViewById(R.id.acerca_de_modo_switch);
        modeEnabled = repository.isSetupComplete();
        modoSwitch.setChecked(modeEnabled);

        Event settings = repository.getSettings();

        negocioTextView.setText( MessageLabels.getInstance().formatAboutBusiness(settings.getNegocio()));

        sucursalTextView.setText( MessageLabels.getInstance().formatAboutBranch(settings.getSucursal()));

        direccionTextView.setText( MessageLabels.getInstance().formatAboutAddress(settings.getDireccion()));

        // Only the phone and the validity date are hidden when null. Business, branch and address
        // are passed to the formatters as they are.
        if (settings.getTelefono()!= null) {
            telefonoTextView.setText(MessageLabels.getInstance().formatAboutPhone(settings.getTelefono()));
        } else {
            telefonoTextView.setVisibility(View.GONE);
        }

        if (settings.getVigencia() != null) {
            String expirationPretty = DateFormat.format("dd/MM/yyyy", settings.getVigencia()).toString();
            vigenciaTextView.setText( MessageLabels.getInstance().formatAboutValidity(expirationPretty));

            try {

                Date currentTime = Calendar.getInstance().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat ("dd/MM/yyyy");
                // Formatting and then re-parsing with dd/MM/yyyy removes the time of day, so
                // "today" means midnight. A validity date before today's midnight gets the warning
                // color; one at or after it gets the primary color.
                Date today = sdf.parse(sdf.format(currentTime));

                if (settings.getVigencia() != null && today.after(settings.getVigencia())) {
                    vigenciaTextView.setTextColor(getResources().getColor(R.color.colorWarning));
                } else{
                    vigenciaTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                }

            } catch (ParseException ex) {
                // Leave the default color if today's date cannot be parsed
            }

        } else {
            vigenciaTextView.setVisibility(View.GONE);
        }

        // The version shown is this literal, not a value read from the installed package.
        versionTextView.setText( MessageLabels.getInstance().formatAboutVersion( "4.5.0" ));

        String deviceName = AppUtils.getDeviceName(getContentResolver());
        terminalNombreTextView.setText( MessageLabels.getInstance().formatAboutTerminalName( deviceName  ) );

        String deviceId = AppUtils.getAndroidId(getContentResolver());
        terminalIdTextView.setText( MessageLabels.getInstance().formatAboutTerminalId( deviceId  ));

        // A click listener is used instead of a checked-change listener, so the setChecked calls
        // made in code never open the NIP screen again.
        modoSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNipForSwitch();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        VendeYAApplication.getInstance().setConnectivityListener(this);
    }

    private void openNipForSwitch()
    {
        // Keep the switch unchanged until the NIP has been confirmed
        modoSwitch.setChecked(modeEnabled);

        Intent nipIntent = new Intent(AcercaDeActivity.this, NipActivity.class);
        nipIntent.putExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", false);
        nipIntent.putExtra("com.telrirex.vendeya.SECCIONID", 1099);
        // The answer arrives in onActivityResult under request code 300.
        startActivityForResult(nipIntent, 300);
    }




    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in onCreate, so the
        // finished activity no longer gets network callbacks.
        VendeYAApplication.getInstance().clearConnectivityListener(this);
        super.onDestroy();

    }
}
