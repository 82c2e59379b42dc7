/*
 * Posts a built update notification under a numeric id. The nested factory, reached through the
 * FACTORY singleton, supplies a ReportSenderImpl bound to a Context.
 */
package app.update;

import android.content.Context;

public interface ReportSender {
    void post(int notificationId, UpdateNotificationBuilder notification);

    static final class ReportSenderFactory {
        public static final ReportSenderFactory instance = new ReportSenderFactory();

        private ReportSenderFactory() {
        }

        /**
         * Each call builds a new sender; nothing is cached.
         */
        public final ReportSender create(Context context) {
            return new ReportSenderImpl(context);
        }
    }

    public static final ReportSenderFactory FACTORY = ReportSenderFactory.instance;
}
