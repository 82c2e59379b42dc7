package com.zalsavel.payments.android.readers.update;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.update.UpdateNotificationBuilder;

/**
 * The bound service that keeps the app in the foreground while a reader updates, showing the
 * update notification; app.update.ContextServiceBinder binds it.
 */
public final class UpdateNotificationService extends Service {
    public static final int NOTIFICATION_ID = -14125122;

    public final class LocalBinder extends Binder {
        public UpdateNotificationService getService() {
            return UpdateNotificationService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void show(UpdateNotificationBuilder notification) {
        app.update.ReportSenderImpl.channel(this);
        startForeground(NOTIFICATION_ID, notification.build());
    }

    public void dismiss() {
        stopForeground(true);
    }
}
