/*
 * Turns incoming push messages into local notifications and in-app broadcasts, and records
 * refreshed push tokens. Only messages with a notification payload are handled. Two data keys,
 * each compared to "1", choose an order alert that opens PedidosActivity, a validity alert that
 * opens InicioActivity, or both. Each alert posts a notification and then sends a broadcast that
 * open screens can listen for.
 */
package com.telrirex.vendeya.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telrirex.vendeya.InicioActivity;
import com.telrirex.vendeya.PedidosActivity;
import com.telrirex.vendeya.R;

import app.adapters.PosRepository;

import app.model.Flag;

import app.common.AppUtils;

public class VendeYaFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Replaced with a new repository on every onNewToken call; nothing else reads it.
     */
    PosRepository sessionStore;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null)
            return;

        //Objeto Notification
        if (remoteMessage.getNotification() != null) {

            // Only the exact value "1" triggers this alert; any other value, or a missing key, is
            // ignored.
            if (remoteMessage.getData().get("com.telrirex.vendeya.notificacion.PEDIDOKEY") != null && remoteMessage.getData().get("com.telrirex.vendeya.notificacion.PEDIDOKEY").equals("1")) {

                Intent resultIntent = new Intent(this, PedidosActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                // Builds a back stack from PedidosActivity's declared parents, so Back from the
                // notification goes to its parent screen instead of leaving the app.
                stackBuilder.addNextIntentWithParentStack(resultIntent);

                // Request code 0 with FLAG_UPDATE_CURRENT makes every order notification share,
                // and refresh, one PendingIntent. FLAG_IMMUTABLE is required on newer Android
                // releases.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.telrirex.vendeya.CHANNELPEDIDOSID")
                        .setSmallIcon(R.drawable.ic_shopping_cart)
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle()
                                .bigText(remoteMessage.getNotification().getBody()))
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setOnlyAlertOnce(true)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setContentIntent(resultPendingIntent);

                // A new id for each message keeps notifications from replacing earlier ones.
                int mNotificationId = AppUtils.generateId();

                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification = builder.build();
                // Plain assignment overwrites every flag the builder set. FLAG_INSISTENT repeats
                // the sound until the notification is cancelled or the notification shade is
                // opened.
                notification.flags = Notification.FLAG_INSISTENT;

                mNotifyMgr.notify(mNotificationId, notification);
                sendBroadcast(new Intent("INTENT_FILTER_NOTIFICACION_PEDIDO"));
            }

            if (remoteMessage.getData().get("com.telrirex.vendeya.notificacion.VIGENCIAKEY") != null && remoteMessage.getData().get("com.telrirex.vendeya.notificacion.VIGENCIAKEY").equals("1")) {

                Intent resultIntent = new Intent(this,InicioActivity.class);
                // Casting the time in milliseconds to int gives a request code that varies from
                // call to call, so each validity notification usually gets its own PendingIntent.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), resultIntent, PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.telrirex.vendeya.CHANNELVIGENCIAID")
                        .setSmallIcon(R.drawable.ic_shopping_cart)
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setContentIntent(resultPendingIntent);

                int mNotificationId = AppUtils.generateId();

                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                mNotifyMgr.notify(mNotificationId, builder.build());

                // Null when the message lacks a "vigencia" entry; it is forwarded as is.
                String vigencia = remoteMessage.getData().get("vigencia");

                Intent i = new Intent("INTENT_FILTER_NOTIFICACION_VIGENCIA");
                i.putExtra("vigencia",vigencia);

                sendBroadcast(i);
            }
        }
    }

    /**
     * Saves the token only when none is stored or it differs from the stored one, and broadcasts
     * only in that case. Any exception is logged and not rethrown, so a failed save sends no broadcast.
     */
    @Override
    public void onNewToken(String p_strToken) {

        try {
            sessionStore = new PosRepository();

            Flag flag = sessionStore.getPreferencias();

            if (flag == null || flag.getToken() == null || !flag.getToken().equals(p_strToken)) {
                sessionStore.savePreferencias(p_strToken);
                sendBroadcast(new Intent("INTENT_FILTER_NUEVO_TOKEN"));
            }
        }catch (Exception exx){
            Log.e("VendeYaFirebaseMessagingService", "onNewToken", exx);
        }
    }

}
