package app.update;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import app.card.session.TerminalInfo;
import platform.Clock;
import platform.VersionChecker;

/**
 * Builds the reader-update notifications: an ongoing one with the progress while an update runs
 * (indeterminate before the first progress), and a dismissable one when it is done.
 */
final class UpdateSessionFactoryImpl implements UpdateSessionFactory {
    private final Context context;
    private final TerminalInfo terminalInfo;
    private final Clock clock;

    UpdateSessionFactoryImpl(Context context, TerminalInfo terminalInfo, Clock clock) {
        this.context = context;
        this.terminalInfo = terminalInfo;
        this.clock = clock;
    }

    @Override
    public UpdateNotificationBuilder buildNotification(final NotificationState state) {
        final long when = clock.now();
        return () -> {
            VersionChecker sdk = new VersionChecker.Device(Build.VERSION.SDK_INT);
            Notification.Builder builder = NotificationBuilders.setSortKey(
                    NotificationBuilders.setColor(NotificationBuilders.createBuilder(context, sdk), context), "reader-update", sdk)
                    .setContentTitle(terminalInfo.getLabel())
                    .setWhen(when);
            if (state instanceof NotificationState.Progress) {
                builder.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true)
                        .setProgress(100, ((NotificationState.Progress) state).getProgress(), false);
            } else if (state instanceof NotificationState.Idle) {
                builder.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true).setProgress(0, 0, true);
            } else {
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setAutoCancel(true);
            }
            return builder.build();
        };
    }
}
