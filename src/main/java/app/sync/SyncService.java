package app.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalsavel.android.auth.sync.ZettleSyncAlarmReceiver;

import app.auth.model.UserConfig;
import app.state2.ObservableState;
import app.state2.ValueListener;

/**
 * Keeps the signed-in user's config fresh in the background: while a user is signed in, an
 * inexact alarm fires the sync receiver twice a day (the first time at once when the session asks
 * for it and a network is up); signing out cancels it.
 */
public final class SyncService {
    public static final Factory FACTORY = new Factory();
    static final long INTERVAL_MILLIS = AlarmManager.INTERVAL_HALF_DAY;
    private final Context context;
    private final ObservableState<UserConfig> userConfig;
    private final SessionRepository sessionRepository;

    SyncService(Context context, ObservableState<UserConfig> userConfig, SessionRepository sessionRepository) {
        this.context = context.getApplicationContext();
        this.userConfig = userConfig;
        this.sessionRepository = sessionRepository;
    }

    public void start() {
        userConfig.addObserver(new ValueListener<UserConfig>() {
            @Override
            public void onChanged(UserConfig config) {
                schedule(config != null);
            }
        });
    }

    private void schedule(boolean signedIn) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sync = PendingIntent.getBroadcast(context, 0, new Intent(context, ZettleSyncAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!signedIn) {
            alarms.cancel(sync);
            return;
        }
        long first = SystemClock.elapsedRealtime() + (sessionRepository.getSyncOnStart() && sessionRepository.isConnected() ? 0L : INTERVAL_MILLIS);
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, first, INTERVAL_MILLIS, sync);
    }

    public static final class Factory {
        private Factory() {
        }

        public SyncService create(Context context, ObservableState<UserConfig> userConfig, SessionRepository sessionRepository) {
            return new SyncService(context, userConfig, sessionRepository);
        }
    }
}
