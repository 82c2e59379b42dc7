/*
 * Runs a callback once the device has stayed on battery power for five minutes. A battery-change
 * receiver, registered by start and removed by stop, stores the unplugged status in the charging
 * flag on the handler's thread. Each broadcast restarts the five-minute timer, and plugging in
 * cancels it.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

public final class ChargingMonitor {
    private final BroadcastReceiver receiver;
    private final Context context;
    private boolean registered = false;
    private Runnable callback;
    private boolean charging;
    /**
     * Created with the looper of the constructing thread, which must have one.
     */
    private Handler handler;

    public ChargingMonitor(Context ctx, Runnable callback) {
        this.context = ctx;
        this.callback = callback;
        receiver = new ChargingReceiver();
        handler = new Handler();
    }

    private void cancelPendingCheck() {
        // Removes every pending callback and message on this handler, including applyCharging
        // posts that have not run yet.
        handler.removeCallbacksAndMessages(null);
    }

    private void applyCharging(boolean plugged) {
        this.charging = plugged;
        // An update that arrives after stop only stores the flag and schedules nothing.
        if (registered) {
            scheduleCheck();
        }
    }

    private void registerReceiver() {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            registered = true;
        }
    }

    private void unregisterReceiver() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * Clears any pending run and, if the flag is set, posts the callback 300,000 ms (5 × 60 ×
     * 1000) ahead. Example: a broadcast two minutes after the first one cancels and reposts, so
     * the callback fires seven minutes after the first.
     */
    public void scheduleCheck() {
        cancelPendingCheck();
        if (charging) {
            handler.postDelayed(callback, 5 * 60 * 1000);
        }
    }

    public void stop() {
        cancelPendingCheck();
        unregisterReceiver();
    }

    /**
     * Registering for the sticky battery broadcast delivers the current status right away and sets
     * the flag soon after, but the scheduleCheck here still uses the flag's previous value.
     */
    public void start() {
        registerReceiver();
        scheduleCheck();
    }

    private final class ChargingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // true while the device is not plugged in
                final boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                // Posted so that the flag and the timer are only touched on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyCharging(plugged);
                    }
                });
            }
        }
    }
}
