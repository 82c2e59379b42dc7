package app.update;

import java.util.List;

import app.reader2.ReaderSession2;
import app.state2.ObservableState;
import threads.Scheduler;

/**
 * Publishes the reader update state as an observable value that is either Empty or Loaded with a
 * list of update events. The nested factory, reached through FACTORY, builds UpdateStateStoreImpl
 * from a reader session and a scheduler.
 */
public interface UpdateStateStore {
    ObservableState<UpdateStoreState> getState();

    abstract class UpdateStoreState {
        private UpdateStoreState() {
        }


        public static final class Loaded extends UpdateStoreState {

            private final List<UpdateEvent> events;

            public Loaded(List<? extends UpdateEvent> events) {
                super();
                // The unchecked cast keeps the given list instead of copying it, so later changes
                // to that list show through getEvents.
                this.events = (List<UpdateEvent>) events;
            }

            /**
             * UpdateNotificationManagerImpl.reduce calls first on this list, which throws when it
             * is empty.
             */
            public final List<UpdateEvent> getEvents() {
                return this.events;
            }
        }


        public static final class Empty extends UpdateStoreState {
            /**
             * Single shared instance, since an empty state carries no data.
             */
            public static final Empty INSTANCE = new Empty();

            private Empty() {
            }
        }
    }


    static final class UpdateStateStoreFactory {
        public static final UpdateStateStoreFactory instance = new UpdateStateStoreFactory();

        private UpdateStateStoreFactory() {
        }

        public final UpdateStateStore create(ReaderSession2 session, Scheduler scheduler) {
            return new UpdateStateStoreImpl(session, scheduler);
        }
    }

    public static final UpdateStateStoreFactory FACTORY = UpdateStateStoreFactory.instance;
}
