package app.update;

import java.util.Iterator;

import app.state2.MutableState;
import app.state2.ValueListener;
import app.update.UpdateNotificationService2.UpdateCommand;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import threads.Scheduler;

public final class UpdateNotificationManagerImpl implements UpdateNotificationManager, ValueListener<UpdateStateStore.UpdateStoreState> {
 
    private final UpdateSessionFactory sessionFactory;

    private final ReportSender serviceConnector;

    private final UpdateNotificationService2 notificationSender;

    private final MutableState<UpdateState> stateFlow;

    public UpdateNotificationManagerImpl(UpdateSessionFactory sessionFactory, ReportSender serviceConnector, UpdateNotificationService2 notificationSender, UpdateStateStore stateStore, Scheduler scheduler) {
        super();
        this.sessionFactory = sessionFactory;
        this.serviceConnector = serviceConnector;
        this.notificationSender = notificationSender;
        // Starts idle; the second argument is the change callback, which forwards the previous and
        // new states to mutateState and returns Unit to satisfy the Kotlin function type.
        this.stateFlow = MutableState.Companion.create(UpdateState.IdleState.INSTANCE, (prev, temp) -> {
                mutateState(prev, temp);
                return Unit.INSTANCE;
 
        });
        // Subscribing last means any store callback can only arrive after every field, stateFlow
        // included, has been set.
        stateStore.getState().subscribe((ValueListener<UpdateStateStore.UpdateStoreState>) this, scheduler);
    }

    @Override
    public MutableState<UpdateState> getState() {
        return this.stateFlow;
    }

    /**
     * Turns a state change into notification commands: entering or changing an update shows a
     * notification, and leaving an update dismisses it.
     */
    public final void mutateState(UpdateState prevState, UpdateState state) {
         if (state instanceof UpdateState.UpdatingState) {
            // A notification is shown when the manager enters the updating state or when the
            // builder object differs; comparison is by reference, so an equal but distinct builder
            // still posts Show.
            if (!(prevState instanceof UpdateState.UpdatingState) || ((UpdateState.UpdatingState) state).getNotification() != ((UpdateState.UpdatingState) prevState).getNotification()) {
                notificationSender.post(new UpdateCommand.Show(((UpdateState.UpdatingState) state).getNotification()));
             }
        } else if ((state instanceof UpdateState.IdleState) && !(prevState instanceof UpdateState.IdleState)) {
                // Dismiss is sent only on the transition into idle, so repeated idle states post
                // nothing.
                notificationSender.post(UpdateCommand.Dismiss.INSTANCE);
        }
    }

    @Override
    public void onChanged(UpdateStateStore.UpdateStoreState value) {
             // The store value is folded into the current manager state through update, whose
             // result then reaches mutateState through the change callback.
             getState().update(state -> reduce(state,value));
    }

    /**
     * Picks the event to act on: while updating, the event whose name matches the current update,
     * otherwise the first event. Example: updating "A" with events [Started B, Progress A 40]
     * picks Progress A and yields an UpdatingState for A with a progress-40 notification.
     */
    public final UpdateState reduce(UpdateState initialState, UpdateStateStore.UpdateStoreState storeState) {
         UpdateEvent event = null;
         // Empty, or any state other than Loaded, returns to idle, which mutateState turns into
         // Dismiss if an update was showing.
         if (!(storeState instanceof UpdateStateStore.UpdateStoreState.Loaded)) {
             return UpdateState.IdleState.INSTANCE;
          }
         if (initialState instanceof UpdateState.UpdatingState) {
             Iterator<UpdateEvent> it = ((UpdateStateStore.UpdateStoreState.Loaded) storeState).getEvents().iterator();
             while (true) {
                 if (!it.hasNext()) {
                     break;
                 }
                 final Object next = it.next();
                 if (Intrinsics.areEqual(((UpdateEvent) next).getName(), ((UpdateState.UpdatingState) initialState).getName())) {
                             event = (UpdateEvent) next;
                             break;
                   }
             }
         } else if (!(initialState instanceof UpdateState.IdleState)) {
             // Guards against an UpdateState that is neither updating nor idle.
             throw new NoWhenBranchMatchedException();
         }
         if (event == null) {
             // With no name match, or starting from idle, the first event is taken;
             // CollectionsKt.first throws NoSuchElementException on an empty list, so a Loaded
             // state must hold at least one event.
             event = (UpdateEvent) kotlin.collections.CollectionsKt.first(((UpdateStateStore.UpdateStoreState.Loaded) storeState).getEvents());
         }
         UpdateState updaterState = null;
         if (!(event instanceof UpdateEvent.Unsupported)) {
             if (event instanceof UpdateEvent.Progress) {
                  updaterState = new UpdateState.UpdatingState(event.getName(), sessionFactory.buildNotification(new UpdateSessionFactory.NotificationState.Progress(((UpdateEvent.Progress) event).getProgress())));
              } else if (event instanceof UpdateEvent.Started) {
                  // Started shows the Idle form of the notification, which carries no progress
                  // value.
                  updaterState = new UpdateState.UpdatingState(event.getName(), sessionFactory.buildNotification(UpdateSessionFactory.NotificationState.Idle.INSTANCE));
              } else {
             if (!(event instanceof UpdateEvent.Completed)) {
                 throw new NoWhenBranchMatchedException();
             }
              updaterState = UpdateState.IdleState.INSTANCE;
              // Completion leaves the manager idle, so mutateState dismisses the running
              // notification, while the done notification is posted separately under this fixed id
              // through the report sender.
              serviceConnector.post(-14125123, sessionFactory.buildNotification(UpdateSessionFactory.NotificationState.Done.INSTANCE));
                }
            return updaterState;
          }
         // An Unsupported event ends here with an AssertionError instead of producing a state.
         throw new AssertionError();
       }
   }
