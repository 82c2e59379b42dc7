/*
 * Holds static network helpers, an offline alert, and a single static listener slot that
 * notifyListener forwards connectivity changes to. isNetworkAvailable gets ConnectivityManager
 * through the application instance, so it needs no context argument. Because the listener field is
 * static, every instance shares one listener, and while that field is null notifications do
 * nothing.
 */
package com.telrirex.vendeya;

import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public class ConnectionUtils {



    public interface NetworkListener {
        void onNetworkChanged(boolean isConnected);
    }

    public static ConnectionUtils.NetworkListener networkListener;

    public ConnectionUtils() {

    }


    /**
     * Returns true only when there is an active network that is connected or connecting; with no
     * active network it returns false.
     */
    public static boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) VendeYAApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;

    }

    /**
     * Plays the raw error sound and then shows a one-button alert. Any exception is caught and
     * printed, so the caller continues either way.
     */
    public static void showNoConnectionAlert(Context context)    {

        try {

            // Builds an android.resource URI from the package name and the raw resource id.
            Uri notification = Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.error);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();


            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(context.getString(R.string.dialogo_sin_conexion_titulo));
            alertDialog.setMessage(context.getString(R.string.dialogo_sin_conexion_mensaje));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();

        }catch (Exception excp) {

            excp.printStackTrace();
        }
    }


    /**
     * An instance method that reads the shared static listener; it is a no-op while that listener
     * is null.
     */
    public void notifyListener(boolean isConnected) {
        if (networkListener != null) {
            networkListener.onNetworkChanged(isConnected);
        }
    }



}
