/*
 * Gives an activity a short alert: alert plays a quiet beep from a raw resource when beeping is
 * enabled and vibrates for 200 ms when vibration is enabled. Each beep uses its own MediaPlayer,
 * which is stopped and released when playback completes or reports an error.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;

public final class BeepVibrator {
    private static final String tag = "b";
    private final Context context;
    private boolean beepEnabled = true;
    private boolean vibrateEnabled = false;

    public BeepVibrator(Activity activity) {
        // Lets the hardware volume keys of this activity change the music stream that the beep
        // plays on.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Keeps the application context, not the activity, for later resource and service lookups.
        this.context = activity.getApplicationContext();
    }

    /**
     * Returns the started player, or null if the sound could not be loaded or prepared; the
     * listeners below release a started player.
     */
    public MediaPlayer playBeep() {
        final MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.stop();
                player.release();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Log.w(tag, "Failed to beep " + i + ", " + i1);
                player.stop();
                player.release();
                return true;
            }
        });
        AssetFileDescriptor file = null;
        try {
            file = context.getResources().openRawResourceFd(RawIds.beepRawId);
            try {
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                // Closes the descriptor as soon as the player has its data source, even when
                // setDataSource throws.
                file.close();
            }
            // Both channels play at a tenth of full volume.
            player.setVolume(0.1f, 0.1f);
            player.prepare();
            player.start();
            return player;
        } catch (IOException e) {
            Log.w(tag, e);
            // Released here because no playback started that could reach the listeners' release
            // calls.
            player.release();
            return null;
        }
    }

    /**
     * Synchronized so concurrent alerts run one at a time, though playBeep returns before the
     * sound ends, so beeps can still overlap.
     */
    @SuppressLint("MissingPermission")
    public synchronized void alert() {
        if (beepEnabled) {
            playBeep();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        }
    }

    public void setBeepEnabled(boolean enable) {
        this.beepEnabled = enable;
    }
}
