package app.state;

import app.bluetooth.ServiceLister;
import printer.link.ConnectionSnapshot;
import app.cardreader.ReaderCard;
import app.cardreader.ReaderEvent;
import app.cardreader.ReaderState;
import app.codec.Codec;
import app.emv.UpdateStatus;
import logging.Logger;
import app.payment.ReaderCommandSource;
import app.payment.SignatureState;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.update.UpdateCompletion;
import emv.apdu.CommandCodec;
import emv.apdu.Container;
import printer.link.ConnectionSnapshotKt;
import runtime.Equality;
import threads.Scheduler;

// Reducers that move the reader state machine from one state to the next for each action.
public final class StateMachine implements TerminalState {

    private final ReaderController effectRunner;

    private final Logger logger;

    private final ServiceLister context;

    private final String name;

    private final ReaderCard config;

    private final Scheduler clock;

    private final ShortSequence counters;

    private final MutableState<ReaderState> stateFlow;

    private final ObservableState<ReaderState> stateFlow2;

    /**
     * Extends AssertionError, so handlers that catch only Exception will not swallow it.
     */
    public static final class UnsupportedActionError extends AssertionError {

        public UnsupportedActionError(ReaderState state, Action action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Also an AssertionError, for the same reason as UnsupportedActionError.
     */
    public static final class UnexpectedCommandError extends AssertionError {

        public UnexpectedCommandError(ReaderState state, Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }

    /**
     * Acts only on a state that carries a transaction with the failing id. Any other state or id
     * is returned unchanged and not rejected.
     */
    private final ReaderState applyMatchedUpdate(ReaderState state, Action.TransactionAuthorizerFailed action) {
        ReaderState nextState = state;
        if (state instanceof ReaderCommandSource) {
            ReaderCommandSource readerCommand = (ReaderCommandSource) state;
            if (Equality.areEqual(readerCommand.getTransaction().getId(), action.getTransactionId())) {
                // An auth-required state that still needs authorization, or an auth-canceled
                // state, is declined outright. Every other matching state first passes through
                // TransactionCancelingState.
                nextState = ((state instanceof TerminalState.BaseState.TransactionAuthRequiredState) && ((TerminalState.BaseState.TransactionAuthRequiredState) state).isAuthRequired()) || (state instanceof TerminalState.BaseState.TransactionAuthCanceledState) ? new TerminalState.BaseState.DeclinedState(readerCommand.getReader(), readerCommand.getSnapshot(), readerCommand.getSession(), readerCommand.getTransaction(), readerCommand.getCardData(), action.getError(), false, 64, null) : new TerminalState.BaseState.TransactionCancelingState(readerCommand.getReader(), readerCommand.getSnapshot(), readerCommand.getSession(), readerCommand.getTransaction(), action.getError(), true, null);
            }
        }
        return nextState;
    }

    /**
     * Only deep sleep starts connecting again on a sleep check. Every other state is left
     * unchanged.
     */
    private final ReaderState reduceCheckSleep(ReaderState state, Action.CheckSleep action) {
        return state instanceof TerminalState.BaseState.DeepSleepState ? TerminalState.BaseState.ConnectingState.INSTANCE : state;
    }

    /**
     * A batch and a standby batch both move to waiting on the given command. They keep the pending
     * commands and the auth-required flag.
     */
    private final ReaderState reduceAttachResult(ReaderState state, Action.TransactionAuthorizerRunCommand action) {
        if (state instanceof TerminalState.BaseState.TransactionAuthBatchState) {
            TerminalState.BaseState.TransactionAuthBatchState batchState = (TerminalState.BaseState.TransactionAuthBatchState) state;
            return new TerminalState.BaseState.TransactionAuthBatchWaitingState(batchState.getReader(), batchState.getSnapshot(), batchState.getSession(), batchState.getTransaction(), batchState.getCardData(), batchState.getAuthorizer(), batchState.getPendingCommands(), batchState.isAuthRequired(), action.getCommand());
        }
        if (state instanceof TerminalState.BaseState.TransactionAuthBatchStandbyState) {
            TerminalState.BaseState.TransactionAuthBatchStandbyState batchState2 = (TerminalState.BaseState.TransactionAuthBatchStandbyState) state;
            return new TerminalState.BaseState.TransactionAuthBatchWaitingState(batchState2.getReader(), batchState2.getSnapshot(), batchState2.getSession(), batchState2.getTransaction(), batchState2.getCardData(), batchState2.getAuthorizer(), batchState2.getPendingCommands(), batchState2.isAuthRequired(), action.getCommand());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * Same rule as the CommandTimeout reducer: anything except Connected or Rebooting drops to
     * Disconnected. Keep the two in step.
     */
    private final ReaderState reduceIfNotFinished(ReaderState state, Action.CommandNotSent action) {
        return !((state instanceof ReaderState.Connected) || (state instanceof UpdateCompletion.Rebooting)) ? TerminalState.BaseState.DisconnectedState.INSTANCE : state;
    }

    /**
     * A signature can only be required after validation.
     */
    private final ReaderState reduceMarkSent(ReaderState state, Action.TransactionRequireSignature action) {
        if (state instanceof TerminalState.BaseState.TransactionValidatedState) {
            TerminalState.BaseState.TransactionValidatedState validatedState = (TerminalState.BaseState.TransactionValidatedState) state;
            return new TerminalState.BaseState.SignatureCollectingState(validatedState.getReader(), validatedState.getSnapshot(), validatedState.getSession(), validatedState.getTransaction(), validatedState.getCardData(), action.getSignatureRequest(), action.getReceipt(), action.getOptions());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * Same rule as the CommandNotSent reducer. A timed-out command is treated as a lost connection
     * except while Connected or Rebooting.
     */
    private final ReaderState reduceIfNotFinal(ReaderState state, Action.CommandTimeout action) {
        return !((state instanceof ReaderState.Connected) || (state instanceof UpdateCompletion.Rebooting)) ? TerminalState.BaseState.DisconnectedState.INSTANCE : state;
    }

    /**
     * A signature for another transaction, or one arriving outside signature collection, is
     * ignored rather than rejected.
     */
    private final ReaderState reducePendingUpdate(ReaderState state, Action.TransactionSignatureCollected action) {
        if (state instanceof TerminalState.BaseState.SignatureCollectingState) {
            TerminalState.BaseState.SignatureCollectingState signatureCollectingState = (TerminalState.BaseState.SignatureCollectingState) state;
            if (Equality.areEqual(signatureCollectingState.getTransaction().getId(), action.getTransactionId())) {
                return new TerminalState.BaseState.SignatureCollectedState(signatureCollectingState.getReader(), signatureCollectingState.getSnapshot(), signatureCollectingState.getSession(), signatureCollectingState.getTransaction(), signatureCollectingState.getCardData(), signatureCollectingState.getSignatureRequest(), signatureCollectingState.getReceipt(), action.getSignature(), false);
            }
            return state;
        }
        return state;
    }

    /**
     * Transaction states are matched only on the same transaction id. A different id leaves the
     * state as is. The disconnected, detached and sleeping states also absorb the action silently,
     * and any other state goes to rejectUnsupportedAction.
     */
    private final ReaderState reduceAcknowledged(ReaderState state, Action.CompleteTransaction action) {
        if (state instanceof TerminalState.BaseState.TransactionCompletedState) {
            TerminalState.BaseState.TransactionCompletedState completedState = (TerminalState.BaseState.TransactionCompletedState) state;
            return Equality.areEqual(completedState.getTransaction().getId(), action.getTransactionId()) ? new TerminalState.BaseState.TransactionCompletedDetachedFromReaderState(completedState.getReader(), completedState.getSnapshot(), completedState.getSession(), completedState.getTransaction()) : state;
        }
        if (state instanceof TerminalState.BaseState.TransactionCompletingState) {
            TerminalState.BaseState.TransactionCompletingState completedState2 = (TerminalState.BaseState.TransactionCompletingState) state;
            return Equality.areEqual(completedState2.getTransaction().getId(), action.getTransactionId()) ? new TerminalState.BaseState.TransactionCompletedDetachedFromReaderState(completedState2.getReader(), completedState2.getSnapshot(), completedState2.getSession(), completedState2.getTransaction()) : state;
        }
        if (state instanceof TerminalState.BaseState.ApprovedState) {
            TerminalState.BaseState.ApprovedState transactionState = (TerminalState.BaseState.ApprovedState) state;
            if (!Equality.areEqual(transactionState.getTransaction().getId(), action.getTransactionId())) {
                return state;
            }
            // Checked only after the id matches, so a completion for another transaction never
            // throws here. An approved state without a final amount throws UnsupportedActionError
            // directly rather than going through rejectUnsupportedAction.
            if (!transactionState.hasFinalAmount()) {
                throw new UnsupportedActionError(state, action);
            }
            return new TerminalState.BaseState.ApprovedDetachedFromReaderState(transactionState.getReader(), transactionState.getSnapshot(), transactionState.getSession(), transactionState.getTransaction(), transactionState.getCardData(), transactionState.getReceipt());
        }
        return ((state instanceof TerminalState.BaseState.DisconnectedState) || (state instanceof TerminalState.BaseState.DetachedFromTransportState) || (state instanceof TerminalState.BaseState.SleepingState)) ? state : rejectUnsupportedAction(state, action);
    }

    /**
     * Covers every SignatureState. A matching failure is declined and keeps the card data. A
     * mismatched id or any other state is left unchanged.
     */
    private final ReaderState reduceStartTimer(ReaderState state, Action.TransactionSignatureFailed action) {
        if (state instanceof SignatureState) {
            SignatureState finalState = (SignatureState) state;
            return Equality.areEqual(finalState.getTransaction().getId(), action.getTransactionId()) ? new TerminalState.BaseState.DeclinedState(finalState.getReader(), finalState.getSnapshot(), finalState.getSession(), finalState.getTransaction(), finalState.getCardData(), action.getError(), false, 64, null) : state;
        }
        return state;
    }

    /**
     * Each new batch, whether first or following a result, gets a fresh id from Codec.newId(). In
     * any other state the batch is ignored rather than rejected.
     */
    private final ReaderState reduceScheduleRetry(ReaderState state, Action.ConfigurationBatch action) {
        if (state instanceof TerminalState.BaseState.ConfigurationStartedState) {
            TerminalState.BaseState.ConfigurationStartedState configurationState = (TerminalState.BaseState.ConfigurationStartedState) state;
            return new TerminalState.BaseState.ConfigurationBatchState(configurationState.getReader(), configurationState.getConfiguration(), action.getCommands(), Codec.newId(), action.getBatchCount());
        }
        if (state instanceof TerminalState.BaseState.ConfigurationResultState) {
            TerminalState.BaseState.ConfigurationResultState configurationState2 = (TerminalState.BaseState.ConfigurationResultState) state;
            return new TerminalState.BaseState.ConfigurationBatchState(configurationState2.getReader(), configurationState2.getConfiguration(), action.getCommands(), Codec.newId(), action.getBatchCount());
        }
        return state;
    }

    /**
     * The final amount comes from the action, not the state. Without one, descriptor fetching
     * restarts with the action's transaction object rather than the stored one.
     */
    private final ReaderState reduceCompleteOrFail(ReaderState state, Action.TransactionValidationRestart action) {
        if (state instanceof TerminalState.BaseState.TransactionValidatingState) {
            TerminalState.BaseState.TransactionValidatingState validatingState = (TerminalState.BaseState.TransactionValidatingState) state;
            if (Equality.areEqual(validatingState.getTransaction().getId(), action.getTransaction().getId())) {
                return validatingState.hasFinalAmount() ? new TerminalState.BaseState.HasFinalAmountState(validatingState.getReader(), validatingState.getSnapshot(), validatingState.getSession(), validatingState.getTransaction(), validatingState.getCardData(), action.getFinalAmount()) : new TerminalState.BaseState.DescriptorFetchingState(validatingState.getReader(), validatingState.getSnapshot(), validatingState.getSession(), action.getTransaction());
            }
        }
        return state;
    }

    /**
     * A batch result is accepted only while a configuration batch is running.
     */
    private final ReaderState reduceConfirm(ReaderState state, Action.ConfigurationBatchResult action) {
        if (state instanceof TerminalState.BaseState.ConfigurationBatchState) {
            TerminalState.BaseState.ConfigurationBatchState batchState = (TerminalState.BaseState.ConfigurationBatchState) state;
            return new TerminalState.BaseState.ConfigurationResultState(batchState.getReader(), batchState.getConfiguration(), action.getResult(), action.getResponses());
        }
        return rejectUnsupportedAction(state, action);
    }

    private final ReaderState reduceBeginSending(ReaderState state, Action.UpdateDescriptorsBatch action) {
        if (state instanceof TerminalState.BaseState.FetchUpdateDescriptorsState) {
            TerminalState.BaseState.FetchUpdateDescriptorsState descriptorsState = (TerminalState.BaseState.FetchUpdateDescriptorsState) state;
            return new TerminalState.BaseState.FetchUpdateDescriptorsBatchState(descriptorsState.getReader(), descriptorsState.getSession(), action.getCommands(), Codec.newId(), action.getBatchCount());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * ConfigurationDone may arrive directly after start, skipping the batch round trip.
     */
    private final ReaderState reduceQueue(ReaderState state, Action.ConfigurationDone action) {
        if (state instanceof TerminalState.BaseState.ConfigurationCommunicationFinishedState) {
            TerminalState.BaseState.ConfigurationCommunicationFinishedState finishedState = (TerminalState.BaseState.ConfigurationCommunicationFinishedState) state;
            return new TerminalState.BaseState.FetchUpdateDescriptorsState(finishedState.getReader(), action.getDescriptors());
        }
        if (state instanceof TerminalState.BaseState.ConfigurationStartedState) {
            TerminalState.BaseState.ConfigurationStartedState configurationState = (TerminalState.BaseState.ConfigurationStartedState) state;
            return new TerminalState.BaseState.FetchUpdateDescriptorsState(configurationState.getReader(), action.getDescriptors());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * The battery-stats state starts from a snapshot built only from the descriptors in this
     * action.
     */
    private final ReaderState reduceSendStart(ReaderState state, Action.UpdateDescriptorsDone action) {
        if (state instanceof TerminalState.BaseState.FetchUpdateDescriptorsState) {
            TerminalState.BaseState.FetchUpdateDescriptorsState descriptorsState = (TerminalState.BaseState.FetchUpdateDescriptorsState) state;
            return new TerminalState.BaseState.FetchingBatteryStatsState(descriptorsState.getReader(), descriptorsState.getSession(), ConnectionSnapshotKt.newSnapshot(ConnectionSnapshot.Companion, null, null, action.getDescriptors(), 3, null));
        }
        if (state instanceof TerminalState.BaseState.FetchUpdateDescriptorsBatchState) {
            TerminalState.BaseState.FetchUpdateDescriptorsBatchState descriptorsState2 = (TerminalState.BaseState.FetchUpdateDescriptorsBatchState) state;
            return new TerminalState.BaseState.FetchingBatteryStatsState(descriptorsState2.getReader(), descriptorsState2.getSession(), ConnectionSnapshotKt.newSnapshot(ConnectionSnapshot.Companion, null, null, action.getDescriptors(), 3, null));
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * A failure from any of the four configuration states leads to ConfigurationFailingState. In
     * any other state it is dropped silently, unlike a descriptor failure, which is rejected.
     */
    private final ReaderState reduceCancel(ReaderState state, Action.ConfigurationFailed action) {
        if (state instanceof TerminalState.BaseState.ConfigurationStartedState) {
            TerminalState.BaseState.ConfigurationStartedState configurationState = (TerminalState.BaseState.ConfigurationStartedState) state;
            return new TerminalState.BaseState.ConfigurationFailingState(configurationState.getReader(), action.getReason(), action.getError());
        }
        if (state instanceof TerminalState.BaseState.ConfigurationBatchState) {
            TerminalState.BaseState.ConfigurationBatchState batchState = (TerminalState.BaseState.ConfigurationBatchState) state;
            return new TerminalState.BaseState.ConfigurationFailingState(batchState.getReader(), action.getReason(), action.getError());
        }
        if (state instanceof TerminalState.BaseState.ConfigurationCommunicationFinishedState) {
            TerminalState.BaseState.ConfigurationCommunicationFinishedState finishedState = (TerminalState.BaseState.ConfigurationCommunicationFinishedState) state;
            return new TerminalState.BaseState.ConfigurationFailingState(finishedState.getReader(), action.getReason(), action.getError());
        }
        if (state instanceof TerminalState.BaseState.ConfigurationResultState) {
            TerminalState.BaseState.ConfigurationResultState resultState = (TerminalState.BaseState.ConfigurationResultState) state;
            return new TerminalState.BaseState.ConfigurationFailingState(resultState.getReader(), action.getReason(), action.getError());
        }
        return state;
    }

    /**
     * Only the two descriptor-fetching states can fail this way. Anything else is rejected.
     */
    private final ReaderState reduceFail(ReaderState state, Action.UpdateDescriptorsFailed action) {
        if (state instanceof TerminalState.BaseState.FetchUpdateDescriptorsState) {
            TerminalState.BaseState.FetchUpdateDescriptorsState batch = (TerminalState.BaseState.FetchUpdateDescriptorsState) state;
            return new TerminalState.BaseState.ConfigurationFailingState(batch.getReader(), action.getReason(), action.getError());
        }
        if (state instanceof TerminalState.BaseState.FetchUpdateDescriptorsBatchState) {
            TerminalState.BaseState.FetchUpdateDescriptorsBatchState batch2 = (TerminalState.BaseState.FetchUpdateDescriptorsBatchState) state;
            return new TerminalState.BaseState.ConfigurationFailingState(batch2.getReader(), action.getReason(), action.getError());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * Configuration starts only from NotConfiguredState. A repeated start in any other state is
     * ignored.
     */
    private final ReaderState reduceCloseSession(ReaderState state, Action.StartConfiguration action) {
        if (state instanceof TerminalState.BaseState.NotConfiguredState) {
            TerminalState.BaseState.NotConfiguredState notConfiguredState = (TerminalState.BaseState.NotConfiguredState) state;
            return new TerminalState.BaseState.ConfigurationStartingState(notConfiguredState.getReader(), action.getConfiguration(), action.getRequest());
        }
        return state;
    }

    /**
     * Only a rebooting reader is affected. There the timeout is treated as a disconnect.
     */
    private final ReaderState reduceReset(ReaderState state, Action.UpdateRebootTimeout action) {
        return state instanceof UpdateCompletion.Rebooting ? TerminalState.BaseState.DisconnectedState.INSTANCE : state;
    }

    /**
     * Connect is accepted only from Initial or Connected. In every other state it is ignored.
     */
    private final ReaderState reduceAbort(ReaderState state, Action.Connect action) {
        return ((state instanceof ReaderState.Initial) || (state instanceof ReaderState.Connected)) ? TerminalState.BaseState.AttachedToTransportState.INSTANCE : state;
    }

    /**
     * States that are not Finished ignore a reconnect. Among Finished states only
     * UpdateApplyingState is valid, and the rest are rejected.
     */
    private final ReaderState reduceMarkPending(ReaderState state, Action.UpdateReconnect action) {
        if (!(state instanceof ReaderState.Finished)) {
            return state;
        }
        if (state instanceof TerminalState.BaseState.UpdateApplyingState) {
            ReaderState.Finished readerCommand = (ReaderState.Finished) state;
            return new TerminalState.BaseState.UpdateReconnectingState(readerCommand.getReader(), readerCommand.getSnapshot(), readerCommand.getSession());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * ConnectingState is matched by equality with its single instance. The other three states are
     * matched by type, and all four become UnauthorizedState.
     */
    private final ReaderState reduceResume(ReaderState state, Action.Connected action) {
        return ((Equality.areEqual(state, TerminalState.BaseState.ConnectingState.INSTANCE) || (state instanceof TerminalState.BaseState.SleepingState) || (state instanceof TerminalState.BaseState.AwaitingAwakeState)) || (state instanceof TerminalState.BaseState.UpdateReconnectingState)) ? TerminalState.BaseState.UnauthorizedState.INSTANCE : state;
    }

    /**
     * A started update is rebuilt only while its status is PreparingStatus. A failed update
     * restarts with its old snapshot, so its previous update status is carried over.
     */
    private final ReaderState reduceFinishRetry(ReaderState state, Action.UpdateRestart action) {
        if (state instanceof TerminalState.BaseState.UpdateStartedState) {
            TerminalState.BaseState.UpdateStartedState updateState = (TerminalState.BaseState.UpdateStartedState) state;
            UpdateStatus status = updateState.getSnapshot().getUpdateStatus();
            if (status instanceof UpdateStatus.PreparingStatus) {
                return new TerminalState.BaseState.UpdateStartedState(updateState.getReader(), updateState.getSnapshot(), updateState.getSession());
            }
            return updateState;
        }
        if (state instanceof TerminalState.BaseState.UpdateFailedState) {
            TerminalState.BaseState.UpdateFailedState failedState = (TerminalState.BaseState.UpdateFailedState) state;
            return new TerminalState.BaseState.UpdateStartedState(failedState.getReader(), failedState.getSnapshot(), failedState.getSession());
        }
        return state;
    }

    /**
     * Each descriptor batch gets a fresh id from Codec.newId().
     */
    private final ReaderState reduceNotify(ReaderState state, Action.DescriptorFetcherBatch action) {
        if (state instanceof TerminalState.BaseState.DescriptorFetchingState) {
            TerminalState.BaseState.DescriptorFetchingState fetchingState = (TerminalState.BaseState.DescriptorFetchingState) state;
            return new TerminalState.BaseState.DescriptorFetchBatchState(fetchingState.getReader(), fetchingState.getSnapshot(), fetchingState.getSession(), fetchingState.getTransaction(), action.getCommands(), Codec.newId());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * Non-Finished states ignore the command. A Finished state other than UpdateBatchState is
     * rejected.
     */
    private final ReaderState reduceHold(ReaderState state, Action.UpdateRunCommand action) {
        if (!(state instanceof ReaderState.Finished)) {
            return state;
        }
        if (state instanceof TerminalState.BaseState.UpdateBatchState) {
            ReaderState.Finished updateState = (ReaderState.Finished) state;
            return new TerminalState.BaseState.UpdateBatchingState(updateState.getReader(), updateState.getSnapshot(), updateState.getSession(), action.getCommands(), null, 16, null);
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * There is no card data yet while descriptors are fetched, so the declined state is built with
     * null card data.
     */
    private final ReaderState reduceStartHold(ReaderState state, Action.DescriptorFetcherFailed action) {
        if (state instanceof TerminalState.BaseState.DescriptorFetchingState) {
            TerminalState.BaseState.DescriptorFetchingState fetchingState = (TerminalState.BaseState.DescriptorFetchingState) state;
            return new TerminalState.BaseState.DeclinedState(fetchingState.getReader(), fetchingState.getSnapshot(), fetchingState.getSession(), fetchingState.getTransaction(), null, action.getError(), false, 64, null);
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * A batch is only set from a started update. Other Finished states are rejected, and
     * non-Finished states ignore it.
     */
    private final ReaderState reducePause(ReaderState state, Action.UpdateSetBatch action) {
        if (!(state instanceof ReaderState.Finished)) {
            return state;
        }
        if (state instanceof TerminalState.BaseState.UpdateStartedState) {
            ReaderState.Finished updateState = (ReaderState.Finished) state;
            return new TerminalState.BaseState.UpdateBatchState(updateState.getReader(), updateState.getSnapshot(), updateState.getSession());
        }
        return rejectUnsupportedAction(state, action);
    }

    // Applies the action to the current state and logs the transition.
    private final boolean dispatch(Action action) {
        // The log line is written inside the update, so each logged pair is exactly the state the
        // transition read and the state it produced.
        return this.stateFlow.update(state -> {
            ReaderState nextState = transition(state, action);
            this.logger.debug("State: " + state + " -> " + nextState + " Action: " + action);
            return nextState;
        });
    }

    /**
     * Disconnect is ignored while Initial, Connecting or Connected. Every other state becomes
     * Disconnected.
     */
    private final ReaderState reduceCancelled(ReaderState state, Action.Disconnect action) {
        if (!((state instanceof ReaderState.Initial) || (state instanceof ReaderState.Connecting))) {
            if (!(state instanceof ReaderState.Connected)) {
                return TerminalState.BaseState.DisconnectedState.INSTANCE;
            }
        }
        return state;
    }

    /**
     * Non-Finished states ignore the failure. Other UpdateCompletion states absorb it, and the
     * remaining Finished states are rejected.
     */
    private final ReaderState reduceResumeSend(ReaderState state, Action.UpdateSetFailed action) {
        if (!(state instanceof ReaderState.Finished)) {
            return state;
        }
        if (state instanceof TerminalState.BaseState.UpdateStartedState) {
            ReaderState.Finished updateState = (ReaderState.Finished) state;
            return new TerminalState.BaseState.UpdateFailedState(updateState.getReader(), updateState.getSnapshot(), updateState.getSession(), action.getError());
        }
        return (state instanceof UpdateCompletion) ? state : rejectUnsupportedAction(state, action);
    }

    /**
     * Every command takes the next value from counters, so no two commands sent through here share
     * a sequence value. Commands must be sent in the order they are built.
     */
    private final void emitEffect(ReaderEvent input) {
        Container command = CommandCodec.toApduCommand(input, this.counters.next());
        this.effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(command, false, 2, null));
    }

    /**
     * Losing the transport never leaves the current state in place. Every state not listed below
     * ends up in DetachedFromTransportState.
     */
    private final ReaderState reduceRestart(ReaderState state, Action.DisconnectTransport action) {
        // A transport drop while rebooting for an update is expected and moves on to applying the
        // update. It keeps the reader, snapshot and session.
        if (state instanceof UpdateCompletion.Rebooting) {
            ReaderState.Finished rebootingState = (UpdateCompletion.Rebooting) state;
            return new TerminalState.BaseState.UpdateApplyingState(rebootingState.getReader(), rebootingState.getSnapshot(), rebootingState.getSession());
        }
        if (state instanceof TerminalState.BaseState.AttachedToTransportState) {
            return TerminalState.BaseState.ConnectingState.INSTANCE;
        }
        if (state instanceof TerminalState.BaseState.FallingAsleepState) {
            return TerminalState.BaseState.DeepSleepState.INSTANCE;
        }
        // The validating, validated and signature-collected states stay where they are. They are
        // rebuilt with the same data and their last flag set to true, so the transaction can
        // continue once the reader is back.
        if (state instanceof TerminalState.BaseState.TransactionValidatingState) {
            TerminalState.BaseState.TransactionValidatingState validatingState = (TerminalState.BaseState.TransactionValidatingState) state;
            return new TerminalState.BaseState.TransactionValidatingState(validatingState.getReader(), validatingState.getSnapshot(), validatingState.getSession(), validatingState.getTransaction(), validatingState.getCardData(), validatingState.getValidation(), true);
        }
        if (state instanceof TerminalState.BaseState.TransactionValidatedState) {
            TerminalState.BaseState.TransactionValidatedState validatedState = (TerminalState.BaseState.TransactionValidatedState) state;
            return new TerminalState.BaseState.TransactionValidatedState(validatedState.getReader(), validatedState.getSnapshot(), validatedState.getSession(), validatedState.getTransaction(), validatedState.getCardData(), validatedState.getReceipt(), true);
        }
        if (state instanceof TerminalState.BaseState.SignatureCollectedState) {
            TerminalState.BaseState.SignatureCollectedState collectedState = (TerminalState.BaseState.SignatureCollectedState) state;
            return new TerminalState.BaseState.SignatureCollectedState(collectedState.getReader(), collectedState.getSnapshot(), collectedState.getSession(), collectedState.getTransaction(), collectedState.getCardData(), collectedState.getSignatureRequest(), collectedState.getReceipt(), collectedState.getSignature(), true);
        }
        if (state instanceof TerminalState.BaseState.ApprovedState) {
            TerminalState.BaseState.ApprovedState approvedState = (TerminalState.BaseState.ApprovedState) state;
            return new TerminalState.BaseState.ApprovedDetachedFromReaderState(approvedState.getReader(), approvedState.getSnapshot(), approvedState.getSession(), approvedState.getTransaction(), approvedState.getCardData(), approvedState.getReceipt());
        }
        return TerminalState.BaseState.DetachedFromTransportState.INSTANCE;
    }

    /**
     * Progress is recorded only while the update status is PreparingStatus. In any other status
     * the started state is returned unchanged. Each accepted progress report gets a fresh id from
     * Codec.newId().
     */
    private final ReaderState reduceDeliver(ReaderState state, Action.UpdateSetInProgress action) {
        if (!(state instanceof ReaderState.Finished)) {
            return state;
        }
        if (state instanceof TerminalState.BaseState.UpdateStartedState) {
            ReaderState.Finished updateState = (ReaderState.Finished) state;
            UpdateStatus status = updateState.getSnapshot().getUpdateStatus();
            if (status instanceof UpdateStatus.PreparingStatus) {
                UpdateStatus.InProgressStatus inProgressStatus = new UpdateStatus.InProgressStatus(Codec.newId(), action.getProgress(), action.getTotal());
                return new TerminalState.BaseState.UpdateStartedState(updateState.getReader(), ConnectionSnapshotKt.copyWithData$default(updateState.getSnapshot(), null, inProgressStatus, null, 5, null), updateState.getSession());
            }
            return (TerminalState.BaseState.UpdateStartedState) state;
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * Every state not named in this list counts as busy, so any new state type is busy unless it
     * is added here.
     */
    private final boolean isBusy(ReaderState $this$isBusy) {
        if (!($this$isBusy instanceof TerminalState.BaseState.DisconnectedState) && !($this$isBusy instanceof TerminalState.BaseState.DetachedFromTransportState) && !($this$isBusy instanceof TerminalState.BaseState.AttachedToTransportState) && !($this$isBusy instanceof TerminalState.BaseState.FallingAsleepState) && !($this$isBusy instanceof TerminalState.BaseState.ConnectingState) && !($this$isBusy instanceof TerminalState.BaseState.SleepingState) && !($this$isBusy instanceof TerminalState.BaseState.DeepSleepState) && !($this$isBusy instanceof TerminalState.BaseState.AwaitingAwakeState)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike most transaction reducers, a FailGratuity whose id does not match falls through to
     * rejectUnsupportedAction instead of leaving the state unchanged. The same happens in any
     * state other than the two handled here.
     */
    private final ReaderState reduceTimeout(ReaderState state, Action.FailGratuity action) {
        if (state instanceof TerminalState.BaseState.TransactionStartedState) {
            TerminalState.BaseState.TransactionStartedState transactionState = (TerminalState.BaseState.TransactionStartedState) state;
            if (Equality.areEqual(transactionState.getTransaction().getId(), action.getTransactionId())) {
                // No card data is kept on this decline, even when the state holds a transaction.
                return new TerminalState.BaseState.DeclinedState(transactionState.getReader(), transactionState.getSnapshot(), transactionState.getSession(), transactionState.getTransaction(), null, action.getError(), false, 64, null);
            }
        }
        if (state instanceof TerminalState.BaseState.GratuityProvidedState) {
            TerminalState.BaseState.GratuityProvidedState transactionState2 = (TerminalState.BaseState.GratuityProvidedState) state;
            if (Equality.areEqual(transactionState2.getTransaction().getId(), action.getTransactionId())) {
                return new TerminalState.BaseState.DeclinedState(transactionState2.getReader(), transactionState2.getSnapshot(), transactionState2.getSession(), transactionState2.getTransaction(), null, action.getError(), false, 64, null);
            }
        }
        return rejectUnsupportedAction(state, action);
    }
}
