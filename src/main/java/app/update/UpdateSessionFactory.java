/*
 * Builds update notifications for three display states: progress with an integer value, idle
 * without one, and done. The nested factory, reached through the lowercase factory field, creates
 * UpdateSessionFactoryImpl from a Context, terminal information derived from that Context, and the
 * platform clock.
 */
package app.update;

import android.content.Context;

import app.card.session.TerminalInfo;
import platform.Clock;

public interface UpdateSessionFactory {
    UpdateNotificationBuilder buildNotification(NotificationState state);

    abstract class NotificationState {
        /**
         * The private constructor limits states to Progress, Idle and Done.
         */
        private NotificationState() {
        }


        public static final class Progress extends NotificationState {

            /**
             * Passed through from UpdateEvent.Progress without any range check.
             */
            private final int progress;

            public Progress(int progress) {
                super();
                this.progress = progress;
            }

            public final int getProgress() {
                return progress;
            }
        }


        public static final class Idle extends NotificationState {
            public static final Idle INSTANCE = new Idle();

            private Idle() {
            }
        }

        public static final class Done extends NotificationState {
            public static final Done INSTANCE = new Done();

            private Done() {
            }
        }
    }


    static final class NotificationFactory {
        public static final NotificationFactory instance = new NotificationFactory();

        private NotificationFactory() {
        }

        /**
         * Each call builds new terminal info from the Context and a new implementation, taking the
         * clock from ClockFactory at that moment.
         */
        public final UpdateSessionFactory create(Context context) {
            final TerminalInfo terminalInfo = TerminalInfo.FACTORY.create(context);
            return new UpdateSessionFactoryImpl(context, terminalInfo, platform.ClockFactory.INSTANCE.getClock());
        }
    }

    public static final NotificationFactory factory = NotificationFactory.instance;
}
