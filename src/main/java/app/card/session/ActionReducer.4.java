package app.card.session;

import app.builder.BuilderCommands;
import app.cardreader.AccessibilityAction;
import app.cardreader.AccessibilityMode;
import app.cardreader.AccessibilityOptionsSource;
import app.cardreader.CardPresence;
import app.cardreader.ReaderEvent;
import app.cardreader.ReaderState;
import app.emv.UpdateCommands;
import app.emv.UpdateStatus;
import app.payment.GratuityStatus;
import app.pending.PendingUpdate;
import app.reader.config.ConfigurationCommands;
import app.reader2.ReconnectCommand;
import app.state.ShortSequence;
import app.state.TerminalState;
import app.state.TerminalState.BaseState;
import app.state2.MutableState;
import app.state2.ValueListener;
import emv.apdu.CommandCodec;
import emv.apdu.Container;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import logging.Logger;
import printer.link.ConnectionSnapshotKt;
import threads.Scheduler;

public final class ActionReducer implements TerminalState, AccessibilityOptionsSource {

   private final Scheduler clock;
   private final ConnectionChannel store;
   private final MutableState<ReaderState> stateHolder;
   private final String tag;
   private final ValueListener<ConnectionChannel.ConnectionState> effects;
   private final ShortSequence buffer;
   private final Logger logger;

   private final Function0<List<AccessibilityMode>> configs;

   private final Function1<AccessibilityMode, List<AccessibilityAction>> commandActions;

   /**
    * This extends AssertionError, so a catch of Exception does not catch it. It escapes
    * applyAction to the caller.
    */
   public static final class UnsupportedActionError extends AssertionError {
      public UnsupportedActionError(ReaderState state, Action action) {
         super("Action " + action + " is not supported in state " + state);
      }
   }

   /**
    * This is also an AssertionError. It is thrown when a valid reply arrives in a state that never
    * asked for it.
    */
   public static final class UnexpectedCommandError extends AssertionError {
      public UnexpectedCommandError(ReaderState state, Container command) {
         super("Command " + command + " is not expected in state " + state);
      }
   }

   /**
    * UpdateRunCommandAction
    */
   private ReaderState transitionOnUpdateRunCommand(ReaderState state, Action.UpdateRunCommandAction action) {
      // States that are not Finished ignore the action. Among Finished states, only
      // UpdateBatchState accepts it and moves to UpdateBatchingState with the action's command.
      // Any other Finished state is rejected.
      if (!(state instanceof ReaderState.Finished)) {
         return state;
      }

      ReaderState.Finished finished = (ReaderState.Finished)state;
      if (!(!(finished instanceof BaseState.UpdateBatchState))) {
         return (ReaderState)(new BaseState.UpdateBatchingState(
            finished.getId(), finished.getReaderInfo(), finished.getContext(), action.getCommand(), null, 16, null));
      }

      return this.rejectAction(state, action);
   }

   /**
    * Static accessor that the update lambda and the command checks use to reach the instance
    * logger.
    */
   public static final Logger getLogger(ActionReducer reducer) {
      return reducer.logger;
   }

   /**
    * FailGratuity
    */
   private ReaderState transitionOnFailGratuity(ReaderState state, Action.FailGratuity action) {
      // Both accepted states must belong to the transaction named by the action. When the ids
      // differ, the action is rejected exactly as it would be from a wrong state.
      if (state instanceof BaseState.TransactionStartedState
         && Intrinsics.areEqual(((BaseState.TransactionStartedState)state).getTransaction().getId(), action.getId())) {
         BaseState.TransactionStartedState startedState = (BaseState.TransactionStartedState)state;
         return (ReaderState)(new BaseState.DeclinedState(
            startedState.getId(), startedState.getReaderInfo(), startedState.getContext(),
            startedState.getTransaction(), null, action.getError(), false, 64, null));
      } else if (state instanceof BaseState.GratuityProvidedState
         && Intrinsics.areEqual(((BaseState.GratuityProvidedState)state).getTransaction().getId(), action.getId())) {
         BaseState.GratuityProvidedState providedState = (BaseState.GratuityProvidedState)state;
         return (ReaderState)(new BaseState.DeclinedState(
            providedState.getId(), providedState.getReaderInfo(), providedState.getContext(),
            providedState.getTransaction(), null, action.getError(), false, 64, null));
      }

      return this.rejectAction(state, action);
   }

   /**
    * UpdateSetBatchAction
    */
   private ReaderState transitionOnUpdateSetBatch(ReaderState state, Action.UpdateSetBatchAction action) {
      // The update flow here goes from UpdateStartedState to UpdateBatchState. A Finished state
      // that is not UpdateStartedState is rejected, and a state that is not Finished is ignored.
      if (!(state instanceof ReaderState.Finished)) {
         return state;
      }

      ReaderState.Finished finished = (ReaderState.Finished)state;
      if (!(!(finished instanceof BaseState.UpdateStartedState))) {
         return (ReaderState)(new BaseState.UpdateBatchState(
            finished.getId(), finished.getReaderInfo(), finished.getContext()));
      }

      return this.rejectAction(state, action);
   }

   /**
    * Applies the action to the current state and logs the transition.
    */
   private boolean applyAction(Action action) {
      // The reducer runs inside the holder's update, so an UnsupportedActionError or
      // UnexpectedCommandError thrown by reduce escapes from this call. The log line records the
      // old state, the new state and the action, even when they are equal.
      return getState().update(state -> {
         ReaderState newState = ActionReducer.this.reduce(state, action);
         ActionReducer.getLogger(ActionReducer.this).debug(
            "State: " + state + " -> " + newState + ". Action: " + action);
         return newState;
      });
   }

   /**
    * FailInstallmentAction
    */
   private ReaderState transitionOnFailInstallment(ReaderState state, Action.FailInstallmentAction action) {
      // Same id rule as FailGratuity. Either installment state ends in Declined with the action's
      // error.
      if (state instanceof BaseState.InstallmentRequestState
         && Intrinsics.areEqual(((BaseState.InstallmentRequestState)state).getTransaction().getId(), action.getId())) {
         BaseState.InstallmentRequestState requestState = (BaseState.InstallmentRequestState)state;
         return (ReaderState)(new BaseState.DeclinedState(
            requestState.getId(), requestState.getReaderInfo(), requestState.getContext(),
            requestState.getTransaction(), null, action.getError(), false, 64, null));
      } else if (state instanceof BaseState.WaitingForInstallmentState
         && Intrinsics.areEqual(((BaseState.WaitingForInstallmentState)state).getTransaction().getId(), action.getId())) {
         BaseState.WaitingForInstallmentState waitingState = (BaseState.WaitingForInstallmentState)state;
         return (ReaderState)(new BaseState.DeclinedState(
            waitingState.getId(), waitingState.getReaderInfo(), waitingState.getContext(),
            waitingState.getTransaction(), null, action.getError(), false, 64, null));
      }

      return this.rejectAction(state, action);
   }

   /**
    * UpdateSetFailedAction
    */
   private ReaderState transitionOnUpdateSetFailed(ReaderState state, Action.UpdateSetFailedAction action) {
      // A failure is recorded only from UpdateStartedState. A Finished state that is also a
      // PendingUpdate keeps its state without an error. Any other Finished state is rejected.
      if (!(state instanceof ReaderState.Finished)) {
         return state;
      }

      ReaderState.Finished finished = (ReaderState.Finished)state;
      if (finished instanceof BaseState.UpdateStartedState) {
         return (ReaderState)(new BaseState.UpdateFailedState(
            finished.getId(), finished.getReaderInfo(), finished.getContext(), action.getError()));
      } else if (!(finished instanceof PendingUpdate)) {
         return this.rejectAction(state, action);
      }

      return state;
   }

   /**
    * Each sent command takes the next number from the shared sequence, so every call advances it
    * once. Commands must therefore be sent in the order their numbers are taken.
    */
   private void dispatchCommand(ReaderEvent command) {
      this.store.execute(
         new ConnectionChannel.ConnectionCommand.Send(
            CommandCodec.toApduCommand(command, this.buffer.next()), false, 2, null));
   }

   /**
    * FinishConfiguration
    */
   private ReaderState transitionOnFinishConfiguration(ReaderState state, Action.FinishConfiguration action) {
      // The finished state keeps only the id from the result state, and everything else comes from
      // the action. Any other state is returned unchanged.
      if (state instanceof BaseState.ConfigurationResultState) {
         state = (ReaderState)(new BaseState.ConfigurationCommunicationFinishedState(
            ((BaseState.ConfigurationResultState)state).getId(), action.getItems(), action.getResult(), action.getStatus()));
      }

      return state;
   }

   /**
    * UpdateSetInProgressAction
    */
   private ReaderState transitionOnUpdateSetInProgress(ReaderState state, Action.UpdateSetInProgressAction action) {
      if (state instanceof ReaderState.Finished) {
         if (state instanceof BaseState.UpdateStartedState) {
            ReaderState.Finished finished = (ReaderState.Finished)state;
            // Progress is applied only while the update status is RunningStatus. Otherwise the
            // UpdateStartedState is returned as it is.
            if (finished.getReaderInfo().getUpdateStatus() instanceof UpdateStatus.RunningStatus) {
               UpdateStatus.InProgressStatus status = new UpdateStatus.InProgressStatus(
                  kotlin.collections.CollectionsKt.emptyList(), action.getDescriptors(), action.getProgress());
               return (ReaderState)(new BaseState.UpdateStartedState(
                  finished.getId(),
                  ConnectionSnapshotKt.withReaderChange(finished.getReaderInfo(), null, status, null, 5, null),
                  finished.getContext()
               ));
            }
            return (BaseState.UpdateStartedState)state;
         } else {
            return this.rejectAction(state, action);
         }
      }

      return state;
   }

   /**
    * GetCardStatusAction
    */
   private ReaderState transitionOnGetCardStatus(ReaderState state, Action.GetCardStatusAction action) {
      // Unlike the fail transitions, a wrong state or a mismatched transaction id leaves the state
      // unchanged and does not throw.
      if (state instanceof BaseState.CardStatusRequiredState) {
         if (Intrinsics.areEqual(((BaseState.CardStatusRequiredState)state).getTransaction().getId(), action.getId())) {
            BaseState.CardStatusRequiredState requiredState = (BaseState.CardStatusRequiredState)state;
            return (ReaderState)(new BaseState.WaitingCardStatusState(
               requiredState.getId(), requiredState.getReaderInfo(), requiredState.getContext(),
               requiredState.getTransaction(), requiredState.getPayment(), requiredState.getOptions()));
         }
      }

      return state;
   }

   /**
    * UpdateSetRebootingAction
    */
   private ReaderState transitionOnUpdateSetRebooting(ReaderState state, Action.UpdateSetRebootingAction action) {
      // Only UpdateBatchState may move to UpdateRebootingState, and it keeps the command carried
      // by the action.
      if (!(state instanceof ReaderState.Finished)) {
         return state;
      }

      ReaderState.Finished finished = (ReaderState.Finished)state;
      if (!(!(finished instanceof BaseState.UpdateBatchState))) {
         return (BaseState.UpdateRebootingState)(new BaseState.UpdateRebootingState(
            finished.getId(), finished.getReaderInfo(), finished.getContext(), action.getCommand()));
      }
      return this.rejectAction(state, action);
   }

   /**
    * True for every state except the four connection-phase states listed here. rejectAction uses
    * this to choose between throwing and silently ignoring an action.
    */
   private boolean isActiveState(ReaderState state) {
      return !(
         (
            state instanceof BaseState.DisconnectingState
            || state instanceof BaseState.DisconnectedState
            || state instanceof BaseState.AttachedToTransportState
         )
         || state instanceof BaseState.ConnectingState
      );
   }

   /**
    * InitTransactionAction
    */
   private ReaderState transitionOnInitTransaction(ReaderState state, Action.InitTransactionAction action) {
      // The ternary evaluates the response command only in the HasDescriptorsState branch. A
      // rejected action therefore does not consume a sequence number.
      return state instanceof BaseState.HasDescriptorsState ?
         (ReaderState)(new BaseState.TransactionInitializingState(
            ((BaseState.HasDescriptorsState)state).getId(),
            ((BaseState.HasDescriptorsState)state).getReaderInfo(),
            ((BaseState.HasDescriptorsState)state).getContext(),
            ((BaseState.HasDescriptorsState)state).getTransaction(),
            ((BaseState.HasDescriptorsState)state).getRequest(),
            action.getInfo(),
            CommandCodec.buildResponseCommand(action.getRequest(), this.buffer.next()),
            null, 128, null)
         )
         : this.rejectAction(state, action);
   }

   /**
    * UpdateTransactionAction
    */
   private ReaderState transitionOnUpdateTransaction(ReaderState state, Action.UpdateTransactionAction action) {
      // Applies only while a reader message is pending. The new state takes the transaction from
      // the action and does not keep the message.
      if (!(state instanceof BaseState.TransactionMessageFromReaderState)) {
         return state;
      }

      BaseState.TransactionMessageFromReaderState messageState = (BaseState.TransactionMessageFromReaderState)state;
      return (BaseState.TransactionInitializedState)(new BaseState.TransactionInitializedState(
         messageState.getId(),
         messageState.getReaderInfo(), messageState.getContext(),
         action.getTransaction(), messageState.getRequest(),
         messageState.getInfo()));
   }

   /**
    * InitTransactionFailedAction
    */
   private ReaderState transitionOnInitTransactionFailed(ReaderState state, Action.InitTransactionFailedAction action) {
      // HasDescriptorsState is checked before TransactionInitializationFailedState. Both lead to
      // Declined with the action's error, and any other state is rejected.
      return state instanceof BaseState.HasDescriptorsState ?
         (ReaderState)(new BaseState.DeclinedState(
            ((BaseState.HasDescriptorsState)state).getId(),
            ((BaseState.HasDescriptorsState)state).getReaderInfo(),
            ((BaseState.HasDescriptorsState)state).getContext(),
            ((BaseState.HasDescriptorsState)state).getTransaction(), null, action.getError(), false,
            64, null)
         )
         : state instanceof BaseState.TransactionInitializationFailedState ?
         (ReaderState)(new BaseState.DeclinedState(
            ((BaseState.TransactionInitializationFailedState)state).getId(),
            ((BaseState.TransactionInitializationFailedState)state).getReaderInfo(),
            ((BaseState.TransactionInitializationFailedState)state).getContext(),
            ((BaseState.TransactionInitializationFailedState)state).getTransaction(),
            null, action.getError(), false,
            64, null)
         )
         : this.rejectAction(state, action);
   }

   /**
    * WaitForInstallmentAction
    */
   private ReaderState transitionOnWaitForInstallment(ReaderState state, Action.WaitForInstallmentAction action) {
      // The waiting message is shown only for the matching transaction. Any other state or a
      // different id is rejected.
      if (state instanceof BaseState.InstallmentRequestState
         && Intrinsics.areEqual(((BaseState.InstallmentRequestState)state).getTransaction().getId(), action.getId())) {
         BaseState.InstallmentRequestState requestState = (BaseState.InstallmentRequestState)state;
         return (ReaderState)(new BaseState.ShowingWaitingForInstallmentMessageState(
            requestState.getId(), requestState.getReaderInfo(), requestState.getContext(),
            requestState.getTransaction(), action.getOptions(), action.getMessage(), null));
      }
      return this.rejectAction(state, action);
   }

   /**
    * For states that have no gratuity value, the response is not read. A CancelingGratuityState
    * becomes Declined with its gratuity info in the error slot, and every other state passes
    * through unchanged.
    */
   private ReaderState applyResponse(ReaderState state, Container response) {
      if (!(state instanceof BaseState.HasGratuityValueState)) {
         ReaderState result = state;
         if (state instanceof BaseState.CancelingGratuityState) {
            BaseState.CancelingGratuityState cancelingState = (BaseState.CancelingGratuityState)state;
            result = (ReaderState)(new BaseState.DeclinedState(
               cancelingState.getId(),
               cancelingState.getReaderInfo(), cancelingState.getContext(),
               cancelingState.getTransaction(), null,
               cancelingState.getGratuityInfo(), false,
               64, null));
         }
         return result;
      } else {
         long percentage;
         // The value is read from the response only on status 0. For example, a status of 9 gives
         // Timeout with a value of 0.
         if (response.getStatus() == 0) {
            percentage = CommandCodec.readAtcValue(response);
         } else {
            percentage = 0L;
         }
         // Reader status codes: 0 ok, 9 timeout, 18 canceled, anything else is an error
         GratuityStatus status;
         int respStatus = response.getStatus();
         if (respStatus != 0) {
            if (respStatus != 9) {
               status = respStatus != 18 ? GratuityStatus.GeneralError : GratuityStatus.Canceled;
            } else {
               status = GratuityStatus.Timeout;
            }
         } else {
            status = GratuityStatus.Ok;
         }
         BaseState.HasGratuityValueState hasValue = (BaseState.HasGratuityValueState)state;
         // The currency, percentage and enabled flag come from the current state. Only the read
         // value and the mapped status come from the response.
         return (ReaderState)(new BaseState.GratuityProvidedState(
            hasValue.getId(), hasValue.getReaderInfo(), hasValue.getContext(),
            hasValue.getTransaction(), hasValue.getCurrency(), hasValue.getPercentage(),
            hasValue.isEnabled(), percentage, status));
      }
   }

   /**
    * InvalidTransport
    */
   private ReaderState transitionOnInvalidTransport(ReaderState state, Action.InvalidTransport action) {
      // Replaces the state with InvalidState from every state, including the inactive states that
      // rejectAction would otherwise tolerate.
      return (ReaderState)BaseState.InvalidState.INSTANCE;
   }

   /**
    * Updates card presence only in these five states. Every other state, including
    * PinEntranceState, is returned unchanged.
    */
   private ReaderState withCardPresence(ReaderState state, CardPresence presence) {
      ReaderState result = state;
      if (state instanceof BaseState.ReaderIdleState) {
         BaseState.ReaderIdleState idleState = (BaseState.ReaderIdleState)state;
         result = (ReaderState)(new BaseState.ReaderIdleState(
            idleState.getId(), ConnectionSnapshotKt.withReaderChange(
               idleState.getReaderInfo(), presence, null, null, 6, null),
            idleState.getContext()));
      } else if (state instanceof BaseState.WaitingForGratuityState) {
         BaseState.WaitingForGratuityState gratuityState = (BaseState.WaitingForGratuityState)state;
         result = (ReaderState)(new BaseState.WaitingForGratuityState(
            gratuityState.getId(), ConnectionSnapshotKt.withReaderChange(
               gratuityState.getReaderInfo(), presence, null, null, 6, null),
            gratuityState.getContext()));
      } else if (state instanceof BaseState.TransactionInitializingAltState) {
         BaseState.TransactionInitializingAltState initializingState = (BaseState.TransactionInitializingAltState)state;
         result = (ReaderState)(new BaseState.TransactionInitializingAltState(
            initializingState.getId(), ConnectionSnapshotKt.withReaderChange(
               initializingState.getReaderInfo(), presence, null, null, 6, null),
            initializingState.getContext(), initializingState.getTransaction(),
            initializingState.getRequest(), initializingState.getInfo(),
            initializingState.getCommand(), initializingState.getResponse()));
      } else if (state instanceof BaseState.TransactionInitializedState) {
         BaseState.TransactionInitializedState initializedState = (BaseState.TransactionInitializedState)state;
         result = (ReaderState)(new BaseState.TransactionInitializedState(
            initializedState.getId(), ConnectionSnapshotKt.withReaderChange(
               initializedState.getReaderInfo(), presence, null, null, 6, null),
            initializedState.getContext(), initializedState.getTransaction(),
            initializedState.getRequest(), initializedState.getInfo()));
      } else if (state instanceof BaseState.TransactionMessageFromReaderState) {
         BaseState.TransactionMessageFromReaderState messageState = (BaseState.TransactionMessageFromReaderState)state;
         result = (ReaderState)(new BaseState.TransactionMessageFromReaderState(
            messageState.getId(), ConnectionSnapshotKt.withReaderChange(
               messageState.getReaderInfo(), presence, null, null, 6, null),
            messageState.getContext(), messageState.getTransaction(),
            messageState.getMessage(), messageState.getRequest(),
            messageState.getInfo()));
      }
      return result;
   }

   /**
    * FinishCardCheck
    */
   private ReaderState transitionOnFinishCardCheck(ReaderState state, Action.FinishCardCheck action) {
      // Each of the three states finishes the card check only when the transaction ids match.
      // Otherwise the state is kept and nothing is thrown.
      if (state instanceof BaseState.CardPresentStatusState) {
         BaseState.CardPresentStatusState statusState = (BaseState.CardPresentStatusState)state;
         if (Intrinsics.areEqual(statusState.getTransaction().getId(), action.getId())) {
            state = (ReaderState)(new BaseState.CardCheckFinishedState(
               statusState.getId(), statusState.getReaderInfo(), statusState.getContext(),
               statusState.getTransaction(), statusState.getPayment(), statusState.getOptions()));
         }
      } else if (state instanceof BaseState.CardStatusRequiredState) {
         BaseState.CardStatusRequiredState requiredState = (BaseState.CardStatusRequiredState)state;
         if (Intrinsics.areEqual(requiredState.getTransaction().getId(), action.getId())) {
            state = (ReaderState)(new BaseState.CardCheckFinishedState(
               requiredState.getId(), requiredState.getReaderInfo(), requiredState.getContext(),
               requiredState.getTransaction(), requiredState.getPayment(), requiredState.getOptions()));
         }
      } else if (state instanceof BaseState.RemoveCardMessageShownState) {
         BaseState.RemoveCardMessageShownState shownState = (BaseState.RemoveCardMessageShownState)state;
         if (Intrinsics.areEqual(shownState.getTransaction().getId(), action.getId())) {
            state = (ReaderState)(new BaseState.CardCheckFinishedState(
               shownState.getId(), shownState.getReaderInfo(), shownState.getContext(),
               shownState.getTransaction(), shownState.getPayment(), shownState.getOptions()));
         }
      }

      return state;
   }

   /**
    * Throws only while the reader is in an active session. In the Disconnecting, Disconnected,
    * AttachedToTransport and Connecting states an action that does not fit is dropped and the
    * state is returned unchanged. This lets late actions arrive after a disconnect without raising
    * an error.
    */
   private ReaderState rejectAction(ReaderState state, Action action) {
      if (this.isActiveState(state)) {
         throw new UnsupportedActionError(state, action);
      }
      return state;
   }

   /**
    * Forces NotPresented in the eight listed states and leaves every other state unchanged.
    */
   private ReaderState resetCardStatus(ReaderState state, Container command) {
      ReaderState result = state;
      if (state instanceof BaseState.CardPresentStatusState) {
         BaseState.CardPresentStatusState status = (BaseState.CardPresentStatusState)state;
         result = (ReaderState)(new BaseState.CardPresentStatusState(
            status.getId(),
            ConnectionSnapshotKt.withReaderChange(status.getReaderInfo(), CardPresence.NotPresented, null, null, 6, null),
            status.getContext(), status.getTransaction(),
            status.getPayment(), status.getOptions()));
      } else if (state instanceof BaseState.ReaderIdleState) {
         BaseState.ReaderIdleState idleState = (BaseState.ReaderIdleState)state;
         result = (ReaderState)(new BaseState.ReaderIdleState(
            idleState.getId(),
            ConnectionSnapshotKt.withReaderChange(idleState.getReaderInfo(), CardPresence.NotPresented, null, null, 6, null),
            idleState.getContext()));
      } else if (state instanceof BaseState.WaitingForGratuityState) {
         BaseState.WaitingForGratuityState gratuityState = (BaseState.WaitingForGratuityState)state;
         result = (ReaderState)(new BaseState.WaitingForGratuityState(
            gratuityState.getId(),
            ConnectionSnapshotKt.withReaderChange(gratuityState.getReaderInfo(), CardPresence.NotPresented, null, null, 6, null),
            gratuityState.getContext()));
      } else if (state instanceof BaseState.TransactionInitializingAltState) {
         BaseState.TransactionInitializingAltState initializingState = (BaseState.TransactionInitializingAltState)state;
         result = (ReaderState)(new BaseState.TransactionInitializingAltState(
            initializingState.getId(),
            ConnectionSnapshotKt.withReaderChange(initializingState.getReaderInfo(), CardPresence.NotPresented, null, null, 6, null),
            initializingState.getContext(), initializingState.getTransaction(),
            initializingState.getRequest(),
            initializingState.getInfo(),
            initializingState.getCommand(),
            initializingState.getResponse()));
      } else if (state instanceof BaseState.ShowingRemoveCardMessageState) {
         BaseState.ShowingRemoveCardMessageState messageState = (BaseState.ShowingRemoveCardMessageState)state;
         result = (ReaderState)(new BaseState.ShowingRemoveCardMessageState(
            messageState.getId(),
            ConnectionSnapshotKt.withReaderChange(messageState.getReaderInfo(), CardPresence.NotPresented, null, null, 6, null),
            messageState.getContext(), messageState.getTransaction(),
            messageState.getPayment(), messageState.getOptions(),
            messageState.getAccessibilityMode()));
      } else if (state instanceof BaseState.RemoveCardMessageShownState) {
         BaseState.RemoveCardMessageShownState shownState = (BaseState.RemoveCardMessageShownState)state;
         result = (ReaderState)(new BaseState.RemoveCardMessageShownState(
            shownState.getId(),
            ConnectionSnapshotKt.withReaderChange(shownState.getReaderInfo(), CardPresence.NotPresented, null, null, 6, null),
            shownState.getContext(), shownState.getTransaction(),
            shownState.getPayment(), shownState.getOptions()));
      } else if (state instanceof BaseState.TransactionMessageFromReaderState) {
         BaseState.TransactionMessageFromReaderState messageState = (BaseState.TransactionMessageFromReaderState)state;
         result = (ReaderState)(new BaseState.TransactionMessageFromReaderState(
            messageState.getId(),
            ConnectionSnapshotKt.withReaderChange(messageState.getReaderInfo(), CardPresence.NotPresented, null, null, 6, null),
            messageState.getContext(), messageState.getTransaction(),
            messageState.getMessage(), messageState.getRequest(),
            messageState.getInfo()));
      } else if (state instanceof BaseState.PinEntranceState) {
         BaseState.PinEntranceState pinState = (BaseState.PinEntranceState)state;
         result = (ReaderState)(new BaseState.PinEntranceState(
            pinState.getId(),
            ConnectionSnapshotKt.withReaderChange(pinState.getReaderInfo(), CardPresence.NotPresented, null, null, 6, null),
            pinState.getContext(), pinState.getTransaction(),
            pinState.getPinEntry(), pinState.getRequest(), pinState.getInfo()));
      }

      return result;
   }

   /**
    * Forwards the request's command only when the current state allows it.
    */
   private ReaderState checkCommandCondition(ReaderState state, Action.Request request) {
      ReaderEvent event = request.getCommand();
      ReaderState result = state;
      if (event instanceof ReconnectCommand) {
         event = request.getCommand();
         if (!(state instanceof ReaderState.Busy)) {
            getLogger(this).debug("Command: " + event + " was dropped. Condition is not met.");
         } else {
            handleEvent(this, event);
         }
      } else if (event instanceof ConfigurationCommands.ConfigurationBatchCommand) {
         event = request.getCommand();
         if (!(state instanceof BaseState.ConfigurationBatchState)) {
            getLogger(this).debug("Command: " + event + " was dropped. Condition is not met.");
         } else {
            handleEvent(this, event);
         }
      } else if (event instanceof UpdateCommands.ResultWithBuilder) {
         event = request.getCommand();
         if (!(state instanceof BaseState.FetchUpdateDescriptorsBatchState)) {
            getLogger(this).debug("Command: " + event + " was dropped. Condition is not met.");
         } else {
            handleEvent(this, event);
         }
      } else {
         // A command of any other type is neither sent nor logged.
         result = state;
         if (event instanceof BuilderCommands.BuilderCommand) {
            event = request.getCommand();
            if (!(state instanceof BaseState.BaseStateMarker)) {
               getLogger(this).debug("Command: " + event + " was dropped. Condition is not met.");
            } else {
               handleEvent(this, event);
            }
         }
      }

      return result;
   }

   /**
    * Handles the reply to a card status request. Any non-zero status, or a reply whose length is
    * not exactly one byte, sends the reader to DisconnectingState whatever the current state is.
    */
   private ReaderState applyCardStatus(ReaderState state, Container result) {
      // A successful one-byte reply carries the card presence flag
      if (result.getStatus() == 0 && result.getLength() == 1) {
         CardPresence presence;
         // Only the byte value 1 means a card is inserted. Every other value, including 0 and 2,
         // is read as NotPresented.
         if (result.get(0) == 1) {
            presence = CardPresence.CardInserted;
         } else {
            presence = CardPresence.NotPresented;
         }

         if (state instanceof BaseState.WaitingCardStatusState) {
            BaseState.WaitingCardStatusState waitingState = (BaseState.WaitingCardStatusState)state;
            return (ReaderState)(new BaseState.CardPresentStatusState(
               waitingState.getId(), ConnectionSnapshotKt.withReaderChange(
                  waitingState.getReaderInfo(), presence, null, null, 6, null),
               waitingState.getContext(), waitingState.getTransaction(),
               waitingState.getPayment(), waitingState.getOptions()));

         } else if (state instanceof BaseState.FetchingCardPresenceStatsState) {
            BaseState.FetchingCardPresenceStatsState fetchState = (BaseState.FetchingCardPresenceStatsState)state;
            return (ReaderState)(new BaseState.WaitingForAmountState(
               fetchState.getId(), ConnectionSnapshotKt.withReaderChange(
                  fetchState.getReaderInfo(), presence, null, null, 6, null),
               fetchState.getContext()));
         } else if (state instanceof BaseState.TransactionInitializingState) {
            BaseState.TransactionInitializingState initializingState = (BaseState.TransactionInitializingState)state;
            return (ReaderState)(new BaseState.TransactionInitializingAltState(
               initializingState.getId(), ConnectionSnapshotKt.withReaderChange(
                  initializingState.getReaderInfo(), presence,
                  null, null, 6, null),
               initializingState.getContext(),
               initializingState.getTransaction(),
               initializingState.getRequest(),
               initializingState.getInfo(),
               initializingState.getCommand(),
               initializingState.getResponse()));
         } else if (state instanceof BaseState.DisconnectingState) {
            // A reply that arrives after disconnecting has begun is ignored rather than treated as
            // unexpected.
            return state;
         } else {
            // Any other state did not ask for card status, so a valid reply here is a protocol
            // violation and throws.
            throw new UnexpectedCommandError(state, result);
         }
      } else {
         return BaseState.DisconnectingState.INSTANCE;
      }
   }

}
