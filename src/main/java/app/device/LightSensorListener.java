/*
 * Switches the camera torch on in the dark and off in bright light, based on light sensor
 * readings, when auto torch is enabled in the camera settings. Torch calls are posted to a handler
 * on the constructing thread. Readings between the two thresholds leave the torch as it is, so
 * values near one threshold do not keep toggling it.
 */
package app.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.journeyapps.barcodescanner.camera.CameraManager;
import com.journeyapps.barcodescanner.camera.CameraSettings;

public final class LightSensorListener implements SensorEventListener {

    private Sensor lightSensor;
    private Context context;
    private CameraManager callback;
    private CameraSettings settings;
    /**
     * Bound to the looper of the constructing thread, where setTorch runs.
     */
    private Handler handler;

    public LightSensorListener(Context ctx, CameraManager callback, CameraSettings settings) {
        this.context = ctx;
        this.callback = callback;
        this.settings = settings;
        this.handler = new Handler();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first value of a light sensor event is the ambient light in lux.
        float value = event.values[0];
        if (callback != null) {
            // 45 lux or less switches the torch on and 450 or more switches it off, while a
            // reading of 100 lux changes nothing.
            if (value <= 45) {
                notifyDarkState(true);
            } else if (value >= 450) {
                notifyDarkState(false);
            }
        }
    }

    private void notifyDarkState(final boolean darkMode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.setTorch(darkMode);
            }
        });
    }

    /**
     * Does nothing when auto torch is off or the device has no light sensor; lightSensor then
     * stays null, so stopListening skips unregistering.
     */
    public void startListening() {
        if (settings.isAutoTorchEnabled()) {
            SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.lightSensor = manager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (this.lightSensor != null) {
                manager.registerListener(this, this.lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stopListening() {
        // Only unregisters when startListening registered a sensor, and resets the field so a
        // second call does nothing.
        if (this.lightSensor != null) {
            SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            manager.unregisterListener(this);
            this.lightSensor = null;
        }
    }
}
