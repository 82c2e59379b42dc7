/*
 * Shows an embedded barcode view that reads one-dimensional codes, returns the first code read to
 * the calling activity and closes. onCreate asks for the camera permission when it is denied, then
 * configures the view from a scan intent and registers this activity for a single decode. onResume
 * and onPause start and stop the camera along with the activity's lifecycle.
 */
package com.telrirex.vendeya;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import com.google.zxing.ResultPoint;

/**
 * Returns result 1 with the scanned text under the extra "com.telrirex.vendeya.CODIGO", or
 * result 0 with no extra.
 */
public class ScannerActivity extends AppCompatActivity implements com.journeyapps.barcodescanner.BarcodeCallback  {
	/**
	 * Paused before every exit, so the camera stops before the activity finishes.
	 */
	private DecoratedBarcodeView scannerView;

        /**
         * Left empty because only the final decoded text is used.
         */
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }

	/**
	 * Up navigation counts as a cancel, returning result 0 with no extra.
	 */
	@Override
	public boolean onSupportNavigateUp() {
	    scannerView.pause();
		Intent resultIntent = new Intent();
		setResult(0, resultIntent);
		finish();
		return true;
	}

	/**
	 * Consumes only the key-up of Enter by returning false without passing it on, while its
	 * key-down and all other keys go through.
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
	 * The permission request does not block, so the view is set up at once whether or not the user
	 * grants access.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
		// determinar si se ha otorgado el permiso para la cámara
		int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

		// si no se otorgo, solicitar el permiso
		if(result == PackageManager.PERMISSION_DENIED) {
			String[] permisos = {Manifest.permission.CAMERA};

			// se le muestra al usuario un diálogo del sistema para otorgar el permiso
			//    y se recibe el resultado en el método onRequestPermissionsResult del Activity
			ActivityCompat.requestPermissions(this, permisos, 999);
		}
        // The integrator only builds an intent holding the 1D formats, the unlocked orientation
        // and the prompt, which initializeFromIntent reads to configure the view.
        com.google.zxing.integration.android.IntentIntegrator scanIntegrator = new com.google.zxing.integration.android.IntentIntegrator(this);
		scanIntegrator.setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.ONE_D_CODE_TYPES);
		scanIntegrator.setOrientationLocked(false);
		scanIntegrator.setPrompt(getString(R.string.scanner_prompt_message_label));
        Intent intent = scanIntegrator.createScanIntent();

        scannerView = (DecoratedBarcodeView)findViewById(R.id.scanner_barcodeview);
        // decodeSingle delivers just one result to barcodeResult, after which the activity
        // finishes.
        scannerView.decodeSingle(this);
        scannerView.initializeFromIntent(intent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		scannerView.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		scannerView.pause();
	}

    /**
     * Pauses scanning first, plays a 200 ms tone on the alarm stream at volume 100 to confirm the
     * read, then returns result 1 with the text.
     */
    @Override
    public void barcodeResult(final com.journeyapps.barcodescanner.BarcodeResult scanResult) {
    	scannerView.pause();
        ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
        toneG.startTone(93,200);
    	Intent resultIntent = new Intent();
		resultIntent.putExtra("com.telrirex.vendeya.CODIGO", scanResult.getText());
		setResult(1, resultIntent);
		finish();
    }

}
