/*
 * Accepts commands for the update notification service: show a notification builder, dismiss,
 * ignore, or perform a reader action. The commands form a closed hierarchy, and the stateless
 * Ignore and Dismiss are shared singletons. The nested factory, reached through FACTORY, returns
 * an UpdateNotificationService2Impl that binds through a ContextServiceBinder on the given Context
 * and uses the given scheduler.
 */
package app.update;

import android.content.Context;

import threads.Scheduler;
import app.reader2.ReaderSession2.ReaderAction;

public interface UpdateNotificationService2 {
 
    void post(UpdateCommand command);
 
    public abstract static class UpdateCommand {
        /**
         * The private constructor keeps the four nested commands the only kinds, so receivers can
         * branch on them exhaustively.
         */
        private UpdateCommand() {
        }

        public final static class Perform extends UpdateCommand {

            private final ReaderAction action;

            public Perform(ReaderAction action) {
                super();
                this.action = action;
            }

            public final ReaderAction getAction() {
                return this.action;
            }
        }

        public final static class Show extends UpdateCommand {

            /**
             * Held unbuilt; the manager creates Show from the updating state's builder.
             */
            private final UpdateNotificationBuilder builder;

            public Show(UpdateNotificationBuilder builder) {
                super();
                this.builder = builder;
            }

            public final UpdateNotificationBuilder getBuilder() {
                return this.builder;
            }
        }

        public final static class Ignore extends UpdateCommand {
            /**
             * Single shared instance, since the command carries no data.
             */
            public static final Ignore INSTANCE = new Ignore();

            private Ignore() {
            }
        }

        public final static class Dismiss extends UpdateCommand {
            public static final Dismiss INSTANCE = new Dismiss();

            private Dismiss() {
            }
        }
    }


    final static class UpdateCommandFactory {
        public static final UpdateCommandFactory instance = new UpdateCommandFactory();

        private UpdateCommandFactory() {
        }

        public final UpdateNotificationService2 create(Context context, Scheduler scheduler) {
            // Each call creates a new ContextServiceBinder, so no binder is shared between service
            // instances.
            return new UpdateNotificationService2Impl(new ContextServiceBinder(context), scheduler);
        }
    }

    public static final UpdateCommandFactory FACTORY = UpdateCommandFactory.instance;
}
