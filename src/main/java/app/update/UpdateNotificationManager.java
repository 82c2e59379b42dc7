/*
 * Exposes the observable notification state for a reader update, which is either idle or updating
 * with a named notification builder. The nested factory wires the pieces together: it creates one
 * Scheduler and passes it to the state store, the notification service and the manager, builds the
 * store from the reader session, creates a report sender from the Context, and hands all of them
 * to UpdateNotificationManagerImpl.
 */
package app.update;

import android.content.Context;

import app.reader2.ReaderSession2;
import app.reader2.SchedulerFactory;
import app.state2.ObservableState;
import threads.Scheduler;

public interface UpdateNotificationManager {
    ObservableState<UpdateState> getState();

    abstract class UpdateState {
        /**
         * The private constructor limits subclasses to the two nested states, so code can treat
         * UpdatingState and IdleState as the only cases.
         */
        private UpdateState() {
        }


        public static final class UpdatingState extends UpdateState {

            private final String name;

            /**
             * The builder reference matters: the manager compares it by identity to decide whether
             * to show the notification again.
             */
            private final UpdateNotificationBuilder notification;

            public UpdatingState(String name, UpdateNotificationBuilder notification) {
                super();
                this.name = name;
                this.notification = notification;
            }

            public final UpdateNotificationBuilder getNotification() {
                return this.notification;
            }

            public final String getName() {
                return this.name;
            }
        }


        public static final class IdleState extends UpdateState {
            /**
             * Idle carries no data, so this one shared instance stands for it and identity checks
             * work.
             */
            public static final IdleState INSTANCE = new IdleState();

            private IdleState() {
            }
        }
    }


    static final class UpdateNotificationManagerFactory {
        public static final UpdateNotificationManagerFactory instance = new UpdateNotificationManagerFactory();

        private UpdateNotificationManagerFactory() {
        }

        public final UpdateNotificationManager create(Context context, ReaderSession2 session, UpdateSessionFactory sessionFactory) {
            // This single scheduler is shared by the store, the service and the manager.
            final Scheduler scheduler = SchedulerFactory.create(Scheduler.INSTANCE);
            final UpdateStateStore store = UpdateStateStore.FACTORY.create(session, scheduler);
            final ReportSender sender = ReportSender.FACTORY.create(context);
            final UpdateNotificationService2 service = UpdateNotificationService2.FACTORY.create(context, scheduler);
            return new UpdateNotificationManagerImpl(sessionFactory, sender, service, store, scheduler);
        }
    }

    public static final UpdateNotificationManagerFactory FACTORY = UpdateNotificationManagerFactory.instance;
}
