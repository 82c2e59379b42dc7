package app.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Posts a notification through the system's NotificationManager, on the reader-update channel,
 * which it creates first where the system has channels.
 */
public final class ReportSenderImpl implements ReportSender {
    static final String CHANNEL_ID = "zalsaVel-Reader-Update-Channel-Id";

    private final Context context;

    ReportSenderImpl(Context context) {
        this.context = context;
    }

    @Override
    public void post(int notificationId, UpdateNotificationBuilder notification) {
        NotificationManager manager = channel(context);
        if (manager != null) {
            manager.notify(notificationId, notification.build());
        }
    }

    public static NotificationManager channel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }
}
